/*
 * Writes a multipart/form-data request over HttpURLConnection and returns the response text.
 */
package com.android.gbox3.net;

import com.sina.weibo.sdk.auth.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpManager {
	private static final String BOUNDARY = "gbox3FormBoundary7MA4YWxk";

	// Sends params as multipart/form-data fields and data, when given, as a file part named name.
	// Returns the response body; an HTTP error status throws.
	public static String uploadFile(String url, String method, WeiboParameters params, String file,
			String name, byte[] data) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(method);
			conn.setDoOutput(true);
			// Every part below starts with --BOUNDARY and the body ends with --BOUNDARY--, so the
			// boundary must not appear in any value or in data.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> p : params.entrySet())
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getKey()
						+ "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
			if (data != null) {
				// An empty file name falls back to name; file must not be null when data is given.
				out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name
						+ "\"; filename=\"" + (file.length() > 0 ? file : name)
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				out.write(data);
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();

			int code = conn.getResponseCode();
			// Any status outside 200-299 throws. A 204 passes, while a 404 gives 404/100 = 4 and
			// an IOException carrying the code and message.
			if (code / 100 != 2)
				throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop. The whole body is
			// held in memory, then decoded as UTF-8.
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs both on success and on every throw, so the connection is always released.
			conn.disconnect();
		}
	}
}
