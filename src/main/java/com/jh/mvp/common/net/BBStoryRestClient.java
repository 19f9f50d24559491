/*
 * Sends a BaseAPI request to the configured story address on a background pool and parses the
 * reply into the API's response class. It posts the outcome to the main thread for the handler
 * stored in the API. An exception or an empty parse arrives as a null response with a generic
 * message. A reply whose status is false arrives together with its own message.
 */
package com.jh.mvp.common.net;

import android.os.Handler;
import android.os.Looper;

import com.jh.common.app.application.AddressConfig;
import com.jh.mvp.common.utils.LogUtils;
import com.jh.util.GsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程请求故事服务，结果在主线程交给接口登记的 BBStoryHttpResponseHandler
 */
public class BBStoryRestClient {

	private static final String ERR_REQUEST = "网络请求失败，请稍后重试";

	/**
	 * At most three requests run at once; later ones wait in the pool's queue.
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public static void execute(final BaseAPI api) {
		final String url = AddressConfig.getInstance().getStoryAddress() + api.getRelativeUrl();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				BasicResponse response = null;
				String errMessage = null;
				try {
					response = GsonUtil.parseMessage(request(url, api.getPostBody()), api.getResponseClass());
					// Parsing returned nothing, for example for an empty body.
					if (response == null) {
						errMessage = ERR_REQUEST;
					} else if (!response.getStatus()) {
						// The server's own message is passed on as it is, and it may be null.
						errMessage = response.getMessage();
					}
				} catch (Exception e) {
					LogUtils.getInst().logE("BBStoryRestClient", url + " " + e);
					response = null;
					errMessage = ERR_REQUEST;
				}
				final BasicResponse result = response;
				final String message = errMessage;
				// Posting to the main looper lets the callback touch views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The handler is set by the BBStoryHttpResponseHandler constructor. An API
						// executed without one has its result dropped here.
						if (api.handler != null) {
							api.handler.onFinish(result, message);
						}
					}
				});
			}
		});
	}

	/**
	 * Sends a GET when postBody is null, otherwise POSTs it as UTF-8 JSON. Returns the whole body
	 * as a string.
	 */
	private static String request(String url, String postBody) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Timeouts are in milliseconds: 10 s to connect, 20 s for each read.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(postBody.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			// Any status of 400 or above becomes an IOException, which execute turns into the
			// generic error.
			if (conn.getResponseCode() >= 400) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					data.write(buffer, 0, n);
				}
				// The body is decoded only after all bytes are collected, so a multi-byte
				// character split across two reads is not broken.
				return data.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}
}
