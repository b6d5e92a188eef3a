/*
 * Wraps an Apache HttpClient 4.5 instance built with a fixed user agent and a single-connection
 * manager that registers only the "http" scheme. newInstance is the only way to create one.
 * execute passes GET requests straight to the client, and close releases it.
 */
package com.lt.pms.yl.service;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

import java.io.IOException;

/**
 * SingleDownloadTask所用的HTTP客户端（android.net.http.AndroidHttpClient已从SDK移除），交给httpclient 4.5执行
 */
public class AndroidHttpClient {

	private final CloseableHttpClient mClient;

	private AndroidHttpClient(String userAgent) {
		// 只用http：系统自带的旧org.apache.http.conn.ssl类缺少httpclient 4.5的SSL工厂所需的字段
		mClient = HttpClients.custom().setUserAgent(userAgent).setConnectionManager(new BasicHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build())).build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	/**
	 * With only "http" registered, this connection manager cannot serve an https request, and the
	 * call ends in an IOException.
	 */
	public HttpResponse execute(HttpGet request) throws IOException {
		return mClient.execute(request);
	}

	/**
	 * Shuts the client and its connection manager down. A failure is only printed, so callers need
	 * no try block.
	 */
	public void close() {
		try {
			mClient.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
