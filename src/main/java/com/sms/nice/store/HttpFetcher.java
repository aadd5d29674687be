package com.sms.nice.store;

import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
	/** GET method for HTTP 1.1 */
	private static final String METHOD_GET = "GET";

	/**
	 * 获取服务端数据
	 * @param url  url to fetch
	 * @param param 请求参数
	 * @return 返回数据
	 * @throws IOException  Unknown host exception is thrown if there is no connection avaiable.
	 * Or any network problem will throw IOException.
	 */
	public static String fetch(String url, Bundle param)
			throws IOException {

		String result = readAll(url, param);

		return result;
	}

	/**
	 * Newlines are dropped: lines are joined with no separator. The body is always decoded as
	 * UTF-8, whatever charset the server declares.
	 */
	private static String readAll(String url, Bundle param) throws IOException {
		BufferedReader reader = null;
		StringBuffer string = null;
		InputStream in = null;
		try {
			in = openConnection2(url, param);
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			string = new StringBuffer();
			String line = null;
			while ((line = reader.readLine()) != null) {
				string.append(line);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (reader != null) {
				reader.close();
			}
		}

		return string.toString();
	}

	private static InputStream openConnection2(String url, Bundle param)
			throws IOException {
		URL connectURL = UrlBuilder.build(url, param);
		HttpURLConnection conn = (HttpURLConnection) connectURL
				.openConnection();

		// Connect and read each time out after 30 s and then throw IOException.
		conn.setConnectTimeout(30 * 1000);
		conn.setReadTimeout(30 * 1000);

		// Three headers ask servers and proxies not to serve a cached response, covering HTTP/1.0
		// and 1.1 caches.
		conn.addRequestProperty("Cache-Control", "no-cache");
		conn.addRequestProperty("Pragma", "no-cache");
		conn.addRequestProperty("Expires", "-1");

		conn.setRequestMethod(METHOD_GET);
		conn.connect();

		return conn.getInputStream();
	}
}
