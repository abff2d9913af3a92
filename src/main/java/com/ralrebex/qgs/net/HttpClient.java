/*
 * Sends the app's http requests over HttpURLConnection and returns the body as UTF-8 text. Each
 * public method gets a connection from open, with the shared timeouts and no caching, writes any
 * body, then hands the connection to read. read checks the status, collects the body and always
 * disconnects. httpGet and httpPost throw on failure, while requestPost catches the error and
 * returns null; instances hold no state.
 */
package com.ralrebex.qgs.net;

import com.ralrebex.qgs.debug.Console;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Http requests of the app: GET, form POST and a multipart upload. One object per request.
 */
public class HttpClient {
	private static final String TAG = "HttpClient";
	private static final String CHARSET = "UTF-8";
	// Together under the screens' 20 s loading watchdog: a request has ended before it fires.
	private static final int TIMEOUT_CONNECT = 5 * 1000;
	/**
	 * A read that waits 10 s without data ends with an exception.
	 */
	private static final int TIMEOUT_READ = 10 * 1000;

	/**
	 * GET url?params.
	 * @param url
	 *              the host url
	 * @param params
	 *              the query string without "?"
	 * @return
	 *              the response body
	 * @throws Exception
	 *              no connection or a http error
	 */
	public String httpGet(String url, String params) throws Exception {
		// A null or empty params sends the bare url with no trailing "?"; url "h" with params
		// "a=1" becomes "h?a=1".
		String full = (params == null || params.length() == 0) ? url : url + "?" + params;
		Console.d(TAG, "GET " + full);
		return read(open(full, "GET"));
	}

	/**
	 * POST the params as a form to url.
	 */
	public String httpPost(String url, String params) throws Exception {
		Console.d(TAG, "POST " + url + " " + params);
		HttpURLConnection conn = open(url, "POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		// The body must be written before read, because getResponseCode there sends the request
		// and the output can no longer be written after it.
		conn.getOutputStream().write((params == null ? "" : params).getBytes(CHARSET));
		return read(conn);
	}

	/**
	 * Upload data as a file with the fields of params (multipart/form-data).
	 * @return
	 *              the response body, or null on failure
	 */
	public String requestPost(String url, Map<String, String> params, byte[] data) {
		// The boundary takes the clock time, so it differs from call to call; it must not appear
		// inside any part.
		String boundary = "----ralrebex" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url, "POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, String> e : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
						+ "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes(CHARSET));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"record.wav\""
					+ "\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
			// The raw bytes follow the part headers unchanged, and the closing boundary with a
			// trailing "--" ends the body.
			out.write(data);
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
			out.flush();
			return read(conn);
		} catch (Exception e) {
			Console.printStackTrace(e);
			return null;
		}
	}

	private HttpURLConnection open(String url, String method) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod(method);
		conn.setConnectTimeout(TIMEOUT_CONNECT);
		conn.setReadTimeout(TIMEOUT_READ);
		conn.setUseCaches(false);
		return conn;
	}

	private String read(HttpURLConnection conn) throws Exception {
		try {
			int code = conn.getResponseCode();
			// Any status other than 200 throws with the code and url, so a caller never parses an
			// error page as a body.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("http status " + code + " " + conn.getURL());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				bos.write(buf, 0, n);
			}
			in.close();
			return new String(bos.toByteArray(), CHARSET);
		} finally {
			conn.disconnect();
		}
	}
}
