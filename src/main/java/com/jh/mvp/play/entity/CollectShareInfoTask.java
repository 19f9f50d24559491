/*
 * Runs as a BaseTask that posts one ShareInfoDTO through CollectShareInfoAPI and, on success,
 * hands the story id and a share count to the callback. setCallback has to be called before the
 * task runs, because the success path calls mCallback without a null check.
 */
package com.jh.mvp.play.entity;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.StoryOperateAPI;
import com.jh.mvp.play.net.CollectShareInfoAPI;

/**
 * 上报一次分享；故事服务计数后在主线程以这次之前的分享数回调，调用方自行加一。
 * 每次分享一个新任务（ConcurrenceExcutor 按同一对象去重），所以每次都上报。
 */
public class CollectShareInfoTask extends BaseTask {
	private ShareInfoDTO mShareInfo;
	private IUpdateStoryShareCallBack mCallback;

	/** 以故事服务的数量为准，context 和当前分享数不用 */
	public CollectShareInfoTask(ShareInfoDTO shareInfo, Context context, int shareCount) {
		mShareInfo = shareInfo;
	}

	public void setCallback(IUpdateStoryShareCallBack callback) {
		mCallback = callback;
	}

	@Override
	public void doTask() {
		CollectShareInfoAPI api = new CollectShareInfoAPI(mShareInfo);
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				if (response != null && response.getStatus()) {
					// The reply carries the count after this share, so subtracting 1 gives the
					// count before it; for example, a reply of 5 is reported as 4. A failed
					// request makes no callback.
					mCallback.notifyShareCount(mShareInfo.getStoryId(),
							((StoryOperateAPI.StoryOperateResponse) response).getCount() - 1);
				}
			}
		});
		BBStoryRestClient.execute(api);
	}

	public interface IUpdateStoryShareCallBack {
		void notifyShareCount(String storyId, int shareCount);
	}
}
