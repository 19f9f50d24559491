/*
 * Stores and reads the user's own stories as rows of the story table tagged with the list id
 * MySpeak. Inserts go through StoryDBService, while reads query the table directly and parse each
 * row's json column into a MyUploadStoryDTO.
 */
package com.jh.mvp.my.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.common.db.BBStoryDBHelper;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.util.GsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户自己讲的、尚未上传的故事，存在故事表的 "MySpeak" 列表中
 */
public class MySpeakStorysDBService {

	private static final String LIST_ID = "MySpeak";

	private final SQLiteDatabase db;
	private final StoryDBService storyDBService;

	public MySpeakStorysDBService(Context context) {
		db = BBStoryDBHelper.getDatabase(context);
		storyDBService = new StoryDBService(context);
	}

	public void insertUnUploadSpeakStory(String userId, MyUploadStoryDTO story) {
		// The single story is wrapped in a one-element list so the batch insert can be reused.
		storyDBService.insertStories(userId, LIST_ID, Collections.singletonList(story));
	}

	/** 最新保存的在前 */
	public List<MyUploadStoryDTO> queryMySpeakStorys(String userId) {
		List<MyUploadStoryDTO> storys = new ArrayList<MyUploadStoryDTO>();
		// ORDER BY rowid DESC puts rows inserted later first; a user with no saved stories gets an
		// empty list, not null.
		Cursor c = db.rawQuery("SELECT json FROM story WHERE user_id = ? AND list_id = ? ORDER BY rowid DESC",
				new String[] { userId, LIST_ID });
		try {
			while (c.moveToNext()) {
				storys.add(GsonUtil.parseMessage(c.getString(0), MyUploadStoryDTO.class));
			}
		} finally {
			c.close();
		}
		return storys;
	}
}
