/*
 * Eager singleton that writes a story to the local database; it acts only on the praise kind.
 */
package com.jh.mvp.common.db;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.entity.StoryExpandDTO;

/**
 * 把故事的新状态同步到本地库
 */
public class BBSDataSyncManager {

	/** 点赞后的故事 */
	public static final int SYNC_PRAISE = 5;

	private static final BBSDataSyncManager INST = new BBSDataSyncManager();

	public static BBSDataSyncManager getInst() {
		return INST;
	}

	public void sync(int kind, StoryExpandDTO story) {
		// Any other kind is ignored without an error.
		if (kind == SYNC_PRAISE) {
			new StoryDBService(BBStoryApplication.getInst()).updateStory(story);
		}
	}
}
