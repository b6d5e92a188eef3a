/*
 * Builds multipart/form-data requests by hand: head writes each text parameter and then the file
 * part's headers, write streams head, file bytes and the closing boundary, and read collects the
 * response. Calls must go open, then write, then read. Because open sets a fixed streaming length
 * computed from the same params and file, they must not change between open and write.
 */
package com.lt.pms.yl.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * multipart/form-data上传：文本参数加一个文件
 */
public class FileUploadUtils {

	private static final String BOUNDARY = "----ltpms7e1b2f3a9c";
	/**
	 * Closing delimiter; its leading CRLF ends the file content.
	 */
	private static final String TAIL = "\r\n--" + BOUNDARY + "--\r\n";

	/**
	 * 上传文件，服务器返回HTTP 200且status为"1"时为true
	 */
	public static boolean postFile(String url, HashMap<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = open(url, params, file);
		write(conn.getOutputStream(), params, file);
		// Asking for the response code after write sends the completed body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return false;
		}
		// optString returns an empty string when status is missing, giving false; a non-JSON reply
		// throws.
		return "1".equals(new JSONObject(read(conn)).optString("status"));
	}

	/**
	 * 打开POST连接，设好multipart类型和请求体长度
	 */
	public static HttpURLConnection open(String url, HashMap<String, String> params, FormFile file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Body length is head bytes plus file size plus tail; the tail is ASCII, so its character
		// count equals its byte count.
		conn.setFixedLengthStreamingMode((int) (head(params, file).length + file.getFile().length() + TAIL.length()));
		return conn;
	}

	/**
	 * 写出请求体：各文本参数，然后是文件
	 */
	public static void write(OutputStream out, HashMap<String, String> params, FormFile file) throws IOException {
		out.write(head(params, file));
		InputStream in = new FileInputStream(file.getFile());
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.write(TAIL.getBytes("UTF-8"));
		// Closing the stream completes the fixed-length body.
		out.close();
	}

	/**
	 * 读出服务器的回应
	 */
	public static String read(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		conn.disconnect();
		return out.toString("UTF-8");
	}

	private static byte[] head(HashMap<String, String> params, FormFile file) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append("--").append(BOUNDARY).append("\r\n");
			// Keys and values are written as they are, each followed by CRLF.
			sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			sb.append(entry.getValue()).append("\r\n");
		}
		sb.append("--").append(BOUNDARY).append("\r\n");
		sb.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
				.append("\"; filename=\"").append(file.getFileName()).append("\"\r\n");
		sb.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
		return sb.toString().getBytes("UTF-8");
	}
}
