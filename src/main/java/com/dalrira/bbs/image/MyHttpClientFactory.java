package com.dalrira.bbs.image;

import org.apache.http.client.HttpClient;

import com.dalvanex.cfs.HttpClientFactory;

/**
 * Makes the HttpClient the image downloader fetches with: the same http/https client the cloud
 * file client builds.
 */
public class MyHttpClientFactory {

	public static HttpClient makeHttpClient() {
		return HttpClientFactory.makeHttpClient();
	}
}
