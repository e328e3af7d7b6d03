/*
 * Creates one shared HttpClient the first time it is asked for, and hands that same instance to
 * every later caller.
 */
package com.norribex.androidclient.Impl;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * The one HTTP client that every request to the cloud server goes through; the upload workers
 * share it, so its connections are pooled thread-safely.
 */
public class HttpclientPool {

	private static HttpClient httpClient;

	/**
	 * Synchronized so that two threads calling at the same moment cannot each build a client.
	 * After the first call, the instance is never replaced.
	 */
	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager());
		}
		return httpClient;
	}
}
