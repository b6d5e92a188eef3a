// Stand-in for the app's web backend (stubs/server): serves /mobile/app.aspx and /files/<name> on 127.0.0.1.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer {
	private static final java.util.List<String> OPEN = Arrays.asList("login", "checkUpdate", "getAvatar");
	private final HttpServer http;
	private final ExecutorService pool = Executors.newFixedThreadPool(4);
	private final Map<String, Handler> methods = new ConcurrentHashMap<>();
	private final Data data;

	private StandInServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(pool);
		data = new Data(new File(System.getProperty("standin.seed", "stubs/server/seed")), address());
		http.createContext("/mobile/app.aspx", this::app);
		http.createContext("/files/", this::files);
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		Core.register(s);
		Projects.register(s);
		Charts.register(s);
		Messages.register(s);
		Office.register(s);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String address() {
		return "http://127.0.0.1:" + port() + "/";
	}

	public Data data() {
		return data;
	}

	public void register(String method, Handler h) {
		methods.put(method, h);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in server at " + s.address());
	}

	private void app(HttpExchange x) throws IOException {
		JsonObject out;
		int code = 200;
		try {
			Map<String, String> params = new HashMap<>();
			form(x.getRequestURI().getRawQuery(), params);
			Upload file = null;
			if ("POST".equalsIgnoreCase(x.getRequestMethod())) {
				byte[] body = read(x.getRequestBody());
				String type = x.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.toLowerCase().startsWith("multipart/form-data")) file = multipart(body, type, params);
				else form(new String(body, StandardCharsets.UTF_8), params);
			}
			String method = params.get("method");
			Handler h = method == null ? null : methods.get(method);
			if (h == null) out = Data.fail("unknown method");
			else synchronized (data) {
				JsonObject user = user(params.get("username"), params.get("password"));
				if (user == null && !OPEN.contains(method)) {
					out = new JsonObject();
					out.addProperty("error_code", "10000");
					out.addProperty("msg", "登录已过期，请重新登录");
				} else out = h.handle(new Req(params, data, user, file));
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = Data.fail(String.valueOf(e));
		}
		byte[] b = out.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		x.sendResponseHeaders(code, b.length);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b);
		}
	}

	/** The user whose username and password (as the app's cipher CryptoSym sends it) match, or null. */
	private JsonObject user(String name, String password) {
		if (name == null || password == null) return null;
		JsonObject u = data.find("users", "username", name);
		if (u == null) return null;
		String pw = u.get("password").getAsString();
		return pw.equals(Cipher.decrypt(password)) ? u : null;
	}

	private void files(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring("/files/".length());
		byte[] b = data.file(name);
		if (b == null) {
			x.sendResponseHeaders(404, -1);
			x.close();
			return;
		}
		int from = 0;
		String range = x.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
			from = Integer.parseInt(range.substring(6, range.length() - 1).trim());
			if (from >= b.length) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				x.sendResponseHeaders(416, -1);
				x.close();
				return;
			}
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		}
		x.getResponseHeaders().set("Content-Type", "application/octet-stream");
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		x.sendResponseHeaders(from > 0 ? 206 : 200, b.length - from);
		try (OutputStream os = x.getResponseBody()) {
			os.write(b, from, b.length - from);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
		return bo.toByteArray();
	}

	private static void form(String s, Map<String, String> params) throws IOException {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
			params.put(k, eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
		}
	}

	/** Parses a multipart/form-data body: text parts go to params, the (last) file part is returned. */
	private static Upload multipart(byte[] body, String type, Map<String, String> params) {
		String boundary = param(type, "boundary");
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		Upload file = null;
		int at = indexOf(body, sep, 0);
		while (at >= 0) {
			int start = at + sep.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, sep, head + 4);
			if (head < 0 || next < 0) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			String name = null, filename = null, ctype = "application/octet-stream";
			for (String line : headers.split("\r\n")) {
				String l = line.toLowerCase();
				if (l.startsWith("content-disposition:")) {
					name = param(line, "name");
					filename = param(line, "filename");
				} else if (l.startsWith("content-type:")) ctype = line.substring(13).trim();
			}
			if (filename != null) file = new Upload(name, filename, ctype, content);
			else if (name != null) params.put(name, new String(content, StandardCharsets.UTF_8));
			at = next;
		}
		return file;
	}

	/** The value of `key=value` or `key="value"` in a header line; null if absent. */
	private static String param(String header, String key) {
		for (String part : header.split(";")) {
			String p = part.trim();
			if (p.toLowerCase().startsWith(key + "=")) {
				String v = p.substring(key.length() + 1).trim();
				return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}
}
