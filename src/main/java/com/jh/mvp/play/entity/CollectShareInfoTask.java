package com.jh.mvp.play.entity;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

/**
 * 上报一次分享；成功后以分享前的次数回调，调用方自行加一。
 */
public class CollectShareInfoTask extends BaseTask {
	private ShareInfoDTO mShareInfo;
	private int mShareCount;
	private IUpdateStoryShareCallBack mCallback;

	public CollectShareInfoTask(ShareInfoDTO shareInfo, Context context, int shareCount) {
		mShareInfo = shareInfo;
		mShareCount = shareCount;
	}

	public void setCallback(IUpdateStoryShareCallBack callback) {
		mCallback = callback;
	}

	@Override
	public void doTask() throws JHException {
		// 上报请求（POST story/share）由分享功能补上
	}

	@Override
	public void success() {
		mCallback.notifyShareCount(mShareInfo.getStoryId(), mShareCount);
	}

	public interface IUpdateStoryShareCallBack {
		void notifyShareCount(String storyId, int shareCount);
	}
}
