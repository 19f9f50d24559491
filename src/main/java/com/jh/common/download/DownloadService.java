/*
 * Downloads a URL to a local file on a shared pool of two threads. Total size, running byte count
 * and the result are passed to a DownloadListener through a main-thread Handler. Once the
 * connection opens, setDownAllSize and the progress calls come first, followed by exactly one
 * success or failed.
 */
package com.jh.common.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

public class DownloadService {

	private static DownloadService instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(2);

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			instance = new DownloadService();
		}
		return instance;
	}

	public void executeDownloadTask(final String url, final String saveLocation,
			final DownloadListener listener) {
		final Handler handler = new Handler(Looper.getMainLooper());
		pool.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(saveLocation);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Sets a ten-second limit for connecting and for each read; a timeout ends in
					// failed.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					try {
						InputStream in = conn.getInputStream();
						// getContentLength is -1 when the server sends no length, so the listener
						// can receive -1.
						final float all = conn.getContentLength();
						handler.post(new Runnable() {
							@Override
							public void run() {
								listener.setDownAllSize(all);
							}
						});
						file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buf = new byte[8192];
							long done = 0;
							int n;
							// Reads up to 8192 bytes at a time and posts the running total after
							// each read. With full reads, 20000 bytes report 8192, 16384 and then
							// 20000.
							while ((n = in.read(buf)) != -1) {
								out.write(buf, 0, n);
								done += n;
								// Copied into a final local for the posted Runnable, because done
								// keeps changing.
								final float size = done;
								handler.post(new Runnable() {
									@Override
									public void run() {
										listener.setDownloadedSize(size);
									}
								});
							}
						} finally {
							// Both streams are closed even when a read or write throws; disconnect
							// then runs in the outer finally.
							out.close();
							in.close();
						}
					} finally {
						conn.disconnect();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.success(url, saveLocation);
						}
					});
				} catch (final Exception e) {
					// 不留下残缺的文件
					file.delete();
					// The failure is posted after the delete, so the listener never sees the
					// partial file.
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.failed(url, e);
						}
					});
				}
			}
		});
	}
}
