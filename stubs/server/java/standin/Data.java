// Stand-in for the app's web backend (stubs/server): the data of one run (the merged seed, kept in memory).
package standin;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Data {
	private final JsonObject root = new JsonObject();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final File seedFiles;
	private int id = 100000;
	private final String base;

	/** Loads every seed file; "{files}/" in a seed text becomes the address of the attachments. */
	Data(File seedDir, String base) throws java.io.IOException {
		this.base = base;
		seedFiles = new File(seedDir, "files");
		File[] all = seedDir.listFiles((d, n) -> n.endsWith(".json"));
		if (all == null) throw new java.io.IOException("no seed folder " + seedDir.getAbsolutePath());
		Arrays.sort(all);
		for (File f : all) {
			JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)
					.replace("{files}/", base + "files/")).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				if (e.getKey().equals("_about")) continue;
				if (root.has(e.getKey())) throw new IllegalStateException("seed key " + e.getKey() + " twice (" + f.getName() + ")");
				root.add(e.getKey(), e.getValue());
			}
		}
	}

	public synchronized JsonArray list(String key) {
		if (!root.has(key) || !root.get(key).isJsonArray()) root.add(key, new JsonArray());
		return root.getAsJsonArray(key);
	}

	public synchronized JsonObject find(String key, String field, String value) {
		for (JsonElement e : list(key)) {
			JsonObject o = e.getAsJsonObject();
			if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) return o;
		}
		return null;
	}

	/** A top-level seed value that is not a list (e.g. an object of settings), or null. */
	public synchronized JsonElement get(String key) {
		return root.get(key);
	}

	public synchronized String nextId() {
		return String.valueOf(++id);
	}

	public String saveFile(String name, byte[] bytes) {
		files.put(name, bytes);
		return fileUrl(name);
	}

	public String fileUrl(String name) {
		try {
			return base + "files/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** The bytes of an attachment: saved in this run, else a file of the seed's files folder; null if none. */
	byte[] file(String name) throws java.io.IOException {
		byte[] b = files.get(name);
		if (b != null) return b;
		File f = new File(seedFiles, name);
		return f.isFile() && f.getParentFile().equals(seedFiles) ? Files.readAllBytes(f.toPath()) : null;
	}

	public static JsonObject page(JsonArray all, int pageindex, int size) {
		if (pageindex < 1) pageindex = 1;
		JsonArray r = new JsonArray();
		int from = (pageindex - 1) * size;
		for (int i = from; i < Math.min(all.size(), from + size); i++) r.add(all.get(i));
		JsonObject o = ok();
		o.add("result", r);
		o.addProperty("hasnext", from + size < all.size() ? "1" : "0");
		o.addProperty("count", all.size());
		return o;
	}

	public static JsonObject ok() {
		JsonObject o = new JsonObject();
		o.addProperty("status", "1");
		return o;
	}

	public static JsonObject fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", "0");
		o.addProperty("msg", msg);
		return o;
	}
}
