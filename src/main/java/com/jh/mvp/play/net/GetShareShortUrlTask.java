package com.jh.mvp.play.net;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/** 取故事的分享短链接 */
public class GetShareShortUrlTask extends BaseTask {
	private GetShareUrlResult mResult;
	private String mStoryId;
	private String mShortUrl;

	public GetShareShortUrlTask(GetShareUrlResult result, String storyId) {
		mResult = result;
		mStoryId = storyId;
	}

	@Override
	public void doTask() throws JHException {
		// 请求（GET story/shorturl）由分享功能补上
	}

	@Override
	public void success() {
		mResult.success(mShortUrl, mStoryId);
	}

	@Override
	public void fail(String errorMessage) {
		mResult.fail(errorMessage, mStoryId);
	}

	public interface GetShareUrlResult {
		void success(String shortUrl, String storyId);

		void fail(String errMsg, String storyId);
	}
}
