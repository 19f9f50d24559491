/*
 * Base of every story-service reply: a status flag and a message, plus the callback interface
 * through which replies reach callers.
 */
package com.jh.mvp.common.net;

public class BasicResponse {

	private boolean status;
	private String message;

	public boolean getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}

	public interface APIFinishCallback {
		void onRemoteApiFinish(BasicResponse response, String displayErrMessage);
	}
}
