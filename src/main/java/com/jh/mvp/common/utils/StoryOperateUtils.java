/*
 * Praises or collects a story for the logged-in user with an optimistic update. The flag and count
 * change and are saved through StoryDBService before the request is sent. When the reply comes,
 * the count is replaced by the server's, or on failure the flag is cleared and the count lowered
 * by one. The callback hears false at once when offline or when the action was already done;
 * otherwise it hears whether the request succeeded.
 */
package com.jh.mvp.common.utils;

import android.content.Context;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.net.BBStoryHttpResponseHandler;
import com.jh.mvp.common.net.BBStoryRestClient;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.StoryOperateAPI;

public class StoryOperateUtils {

	public interface StoryActionCallback {
		void actionFinish(boolean successed);
	}

	public static void favoriteStory(Context context, StoryExpandDTO story, StoryActionCallback callback) {
		operate(context, story, false, callback);
	}

	public static void likedStory(Context context, StoryExpandDTO story, StoryActionCallback callback) {
		operate(context, story, true, callback);
	}

	/** 先改好状态和数量（界面随即重画），故事服务应答后以它的数量为准，失败则改回 */
	private static void operate(Context context, final StoryExpandDTO story, final boolean praise,
			final StoryActionCallback callback) {
		// Example: a story whose hasPraised is already true gets false for a praise, and no
		// request is sent.
		if (!NetworkUtils.isNetworkAvaliable(context) || (praise ? story.isHasPraised() : story.isHasCollected())) {
			callback.actionFinish(false);
			return;
		}
		final StoryDBService dbService = new StoryDBService(context);
		set(story, praise, true, (praise ? story.getPraiseCount() : story.getCollectCount()) + 1);
		// Saved before the request, so the database matches the optimistic state; a praise count
		// of 5 is stored as 6.
		dbService.updateStory(story);
		StoryOperateAPI api = new StoryOperateAPI(praise ? "like" : "collect",
				BBStoryApplication.getInst().getLoginUserId(), story.getId());
		new BBStoryHttpResponseHandler(api, new BasicResponse.APIFinishCallback() {
			@Override
			public void onRemoteApiFinish(BasicResponse response, String displayErrMessage) {
				// A null response and a false status both count as failure.
				boolean ok = response != null && response.getStatus();
				// On failure the count is read back from the story, which holds the optimistic
				// value: 6 minus 1 restores 5.
				int count = ok ? ((StoryOperateAPI.StoryOperateResponse) response).getCount()
						: (praise ? story.getPraiseCount() : story.getCollectCount()) - 1;
				set(story, praise, ok, count);
				dbService.updateStory(story);
				callback.actionFinish(ok);
			}
		});
		BBStoryRestClient.execute(api);
	}

	/**
	 * praise selects the praise flag and count; otherwise the collect flag and count are set.
	 */
	private static void set(StoryExpandDTO story, boolean praise, boolean done, int count) {
		if (praise) {
			story.setHasPraised(done);
			story.setPraiseCount(count);
		} else {
			story.setHasCollected(done);
			story.setCollectCount(count);
		}
	}
}
