/*
 * Runs as a BaseTask that fetches the short link through GetShareShortUrlAPI and reports through
 * GetShareUrlResult. Each response leads to either success or fail, and both carry the task's
 * story id, so one shared callback can tell the requests apart.
 */
package com.jh.mvp.play.net;

import com.jh.app.util.BaseTask;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;

/** 取故事的分享短链接；结果由 BBStoryRestClient 在主线程交回 */
public class GetShareShortUrlTask extends BaseTask {
	private GetShareUrlResult mResult;
	private String mStoryId;

	public GetShareShortUrlTask(GetShareUrlResult result, String storyId) {
		mResult = result;
		mStoryId = storyId;
	}

	@Override
	public void doTask() {
		GetShareShortUrlAPI api = new GetShareShortUrlAPI(mStoryId);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response != null && response.getStatus()) {
					mResult.success(((GetShareShortUrlAPI.ShortUrlResponse) response).getUrl(), mStoryId);
				} else {
					// A null response also ends here, with the display error message.
					mResult.fail(displayErrMessage, mStoryId);
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	public interface GetShareUrlResult {
		void success(String shortUrl, String storyId);

		void fail(String errMsg, String storyId);
	}
}
