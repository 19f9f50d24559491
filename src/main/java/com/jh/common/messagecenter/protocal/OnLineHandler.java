/*
 * Parses a comma-separated list of user ids and hands it, with the app id, to the IOnLineCallback
 * on the main thread.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jh.common.messagecenter.IOnLineCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线人数：userids 以逗号分隔
 */
public class OnLineHandler {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private IOnLineCallback callback;

	public OnLineHandler(Context context) {
	}

	public void setIOnLineCallback(IOnLineCallback callback) {
		this.callback = callback;
	}

	public void process(final String appId, String ret, String userids) {
		final List<String> ids = new ArrayList<String>();
		// Empty pieces are dropped: "a,,b," gives [a, b] and "" gives an empty list. A null
		// userids throws before anything is posted.
		for (String id : userids.split(",")) {
			if (id.length() > 0) {
				ids.add(id);
			}
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback is checked when the post runs, not when process is called.
				if (callback != null) {
					callback.onLine(appId, ids);
				}
			}
		});
	}
}
