/*
 * Shows a long Toast from any thread by posting it to one main-thread Handler that all instances
 * share.
 */
package com.jh.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 可在任意线程调用的提示，在主线程显示
 */
public class BaseToastV {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Context context;

	private BaseToastV(Context context) {
		// Keeps the application context, so a pending post does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static BaseToastV getInstance(Context context) {
		return new BaseToastV(context);
	}

	public void showToastLong(final String text) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread, so the Toast is built there even when showToastLong was
				// called from another thread.
				Toast.makeText(context, text, Toast.LENGTH_LONG).show();
			}
		});
	}
}
