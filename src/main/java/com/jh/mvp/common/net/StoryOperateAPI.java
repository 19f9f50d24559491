/*
 * Builds a like or collect request for BBStoryRestClient. It is sent as a GET because getPostBody
 * is not overridden, and StoryOperateResponse parses the reply.
 */
package com.jh.mvp.common.net;

import android.net.Uri;

/**
 * 赞或收藏一个故事（action 为 "like" 或 "collect"），应答带新的数量
 */
public class StoryOperateAPI extends BaseAPI {

	private final String action;
	private final String userId;
	private final String storyId;

	public StoryOperateAPI(String action, String userId, String storyId) {
		this.action = action;
		this.userId = userId;
		this.storyId = storyId;
	}

	@Override
	public String getRelativeUrl() {
		// Only the ids are encoded; action is inserted as it is. Example: action "like", userId "u
		// 1", storyId "s" give "story/like?userId=u%201&storyId=s".
		return "story/" + action + "?userId=" + Uri.encode(userId) + "&storyId=" + Uri.encode(storyId);
	}

	@Override
	public Class<? extends BasicResponse> getResponseClass() {
		return StoryOperateResponse.class;
	}

	public static class StoryOperateResponse extends BasicResponse {

		/**
		 * The story's new total after the operation; StoryOperateUtils stores it as the praise or
		 * collect count.
		 */
		private int count;

		public int getCount() {
			return count;
		}
	}
}
