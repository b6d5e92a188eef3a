package com.lt.pms.yl.service;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * SingleDownloadTask所用的HTTP客户端（android.net.http.AndroidHttpClient已从SDK移除），交给httpclient 4.5执行
 */
public class AndroidHttpClient {

	private final CloseableHttpClient mClient;

	private AndroidHttpClient(String userAgent) {
		mClient = HttpClients.custom().setUserAgent(userAgent).build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpGet request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		try {
			mClient.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
