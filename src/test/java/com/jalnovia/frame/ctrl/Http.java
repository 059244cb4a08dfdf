/*
 * Sends HTTP requests to a running server for tests and acts as one browser session. Each send
 * opens a connection to the shared base URL plus a path and replays the stored session cookie. It
 * can post a body, then records status, headers and the decoded body on the instance and keeps any
 * new JSESSIONID. Calls on one instance share that cookie, so a value stored in the session by one
 * request is seen by the next.
 */
package com.jalnovia.frame.ctrl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** 测试用的HTTP客户端：一个Http对象即一个浏览器会话(保存JSESSIONID等cookie) */
public class Http {
	/**
	 * Shared by every instance and must be set before the first request.
	 */
	public static String base;
	/**
	 * Holds only the name=value pair of the latest JSESSIONID cookie and stays null until the
	 * server sets one.
	 */
	public String cookie;
	public int status;
	public String body;
	public Map headers;

	public Http get(String path) throws IOException {
		return send(path, null, null, null);
	}

	/**
	 * Returns this so calls can be chained, e.g. new Http().get("/a.do").body. Only the first
	 * name/value pair of extraHeader is sent, and contentType is used only when data is non-null.
	 */
	public Http send(String path, String contentType, byte[] data, String[] extraHeader) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		if (cookie != null)
			conn.setRequestProperty("Cookie", cookie);
		if (extraHeader != null)
			conn.setRequestProperty(extraHeader[0], extraHeader[1]);
		if (data != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
		}
		status = conn.getResponseCode();
		headers = conn.getHeaderFields();
		// Error responses (400 and up) carry their body on the error stream, which can be null,
		// hence the null check in the loop.
		InputStream is = (status < 400) ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int iRead;
		while (is != null && (iRead = is.read(b)) > 0)
			bos.write(b, 0, iRead);
		String type = conn.getContentType();
		// Takes everything after "charset=", so "text/plain; charset=UTF-8" decodes as UTF-8; with
		// no charset it falls back to UTF-8.
		String charset = (type != null && type.indexOf("charset=") > 0) ? type.substring(type.indexOf("charset=") + 8) : "UTF-8";
		body = new String(bos.toByteArray(), charset);
		List setCookies = (List) headers.get("Set-Cookie");
		for (int i = 0; setCookies != null && i < setCookies.size(); i++) {
			// Drops attributes such as Path after the first ';'. Other cookies are ignored, and a
			// later JSESSIONID replaces an earlier one.
			String c = ((String) setCookies.get(i)).split(";")[0];
			if (c.startsWith("JSESSIONID="))
				cookie = c;
		}
		return this;
	}

	public String header(String name) {
		List list = (List) headers.get(name);
		// Several values come back as a List string, e.g. "[text/plain]", so callers compare
		// against the bracketed form.
		return (list == null) ? null : list.toString();
	}
}
