/*
 * Sends text fields and files as one multipart/form-data POST and returns the reply body as UTF-8
 * text. Each part opens with a boundary line, fields are written before files, and a closing
 * boundary ends the body. A reply other than 200 becomes an IOException.
 */
package com.evrotix.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 上传文本字段和文件
 */
public class PostFile {

	/** 返回服务器的应答正文 */
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		// The current time makes the boundary differ between requests; by the multipart rules the
		// boundary text must not occur inside any field value or file.
		String boundary = "----evrotix" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> e : files.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"; filename=\"" + e.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				// File bytes are streamed in 4096-byte chunks rather than loaded whole.
				InputStream in = new FileInputStream(e.getValue());
				copy(in, out);
				in.close();
				// CRLF ends the file's bytes before the next boundary line.
				out.write("\r\n".getBytes("UTF-8"));
			}
		}
		// The closing line has two trailing dashes; with a time of 123 it reads
		// ------evrotix123--.
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		// Reading the response code completes the request once the body is closed; any status but
		// 200, 201 included, is thrown as an IOException.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(in, body);
		in.close();
		conn.disconnect();
		return body.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		// Copies until read reports the end of the stream and closes neither stream, so callers
		// close them.
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
