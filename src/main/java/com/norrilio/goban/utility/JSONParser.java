/*
 * Sends a form-encoded POST to a URL and parses the whole reply body as one JSON object, turning
 * any I/O or JSON failure into null.
 */
package com.norrilio.goban.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/**
	 * POSTs the params form-encoded to the url and returns the reply as a JSONObject, or null
	 * when the request or the parsing fails.
	 */
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		StringBuilder body = new StringBuilder();
		HttpURLConnection conn = null;
		try {
			for (NameValuePair pair : params) {
				// The separator goes before every pair but the first, so params a=1 and b=2 give
				// a=1&b=2.
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// Reading the reply completes the request. An HTTP error status makes getInputStream
			// throw IOException, which also ends in null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException | JSONException e) {
			return null;
		} finally {
			// Runs on success and failure alike, so the connection is released even when null is
			// returned.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
