package com.jh.mvp.common.utils;

import android.content.Context;

import com.jh.mvp.common.entity.StoryExpandDTO;

public class StoryOperateUtils {

	public interface StoryActionCallback {
		void actionFinish(boolean successed);
	}

	public static void favoriteStory(Context context, StoryExpandDTO story, StoryActionCallback callback) {
		callback.actionFinish(false);
	}

	public static void likedStory(Context context, StoryExpandDTO story, StoryActionCallback callback) {
		callback.actionFinish(false);
	}
}
