/*
 * Binds a callback to an API by storing itself in api.handler. BBStoryRestClient then calls
 * onFinish on the main thread.
 */
package com.jh.mvp.common.net;

public class BBStoryHttpResponseHandler {

	private final BasicResponse.APIFinishCallback callback;

	public BBStoryHttpResponseHandler(BaseAPI api, BasicResponse.APIFinishCallback callback) {
		this.callback = callback;
		api.handler = this;
	}

	void onFinish(BasicResponse response, String displayErrMessage) {
		callback.onRemoteApiFinish(response, displayErrMessage);
	}
}
