/*
 * Reports on the main thread whether a sent chat message, identified by its guid, was delivered.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 沟通请求：发出的聊天消息是否送达
 */
public class ContactReqHandler {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ContactReqCallBack callBack;

	public ContactReqHandler(Context context) {
	}

	public void setCallBack(ContactReqCallBack callBack) {
		this.callBack = callBack;
	}

	public void process(final boolean success, final String guid) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The callback is read when the post runs, not when process is called; with no
				// callback the result is dropped.
				if (callBack != null) {
					callBack.onResult(success, guid);
				}
			}
		});
	}

	public interface ContactReqCallBack {
		void onResult(boolean success, String guid);
	}
}
