/*
 * Relays a received chat message to an optional ContactCallBack on the main thread; the Context
 * argument is not stored.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 沟通：收到的聊天消息
 */
public class ContactHandler {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ContactCallBack callBack;

	public ContactHandler(Context context) {
	}

	public void setCallBack(ContactCallBack callBack) {
		this.callBack = callBack;
	}

	public void process(final String content, final String touid, final String sendtime) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback is checked when the post runs, so setting or clearing it after
				// process still decides whether the message is delivered.
				if (callBack != null) {
					callBack.onContact(content, touid, sendtime);
				}
			}
		});
	}

	public interface ContactCallBack {
		void onContact(String content, String touid, String sendtime);
	}
}
