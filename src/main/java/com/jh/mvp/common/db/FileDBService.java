/*
 * Records and looks up downloaded media paths in the file table of the shared database.
 */
package com.jh.mvp.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 已下载的媒体文件：用户 + 媒体地址 对应本地路径
 */
public class FileDBService {

	private final SQLiteDatabase db;

	public FileDBService(Context context) {
		db = BBStoryDBHelper.getDatabase(context);
	}

	/** 没有下载过时为 null（图文故事没有媒体地址） */
	public String getLocalUrl(String userId, String mediaUrl) {
		// Nulls are checked first because rawQuery rejects null selection arguments.
		if (userId == null || mediaUrl == null) {
			return null;
		}
		// The newest row wins: after two inserts for the same pair, the later one, with the higher
		// rowid, is returned.
		Cursor c = db.rawQuery(
				"SELECT local_path FROM file WHERE user_id = ? AND media_url = ? ORDER BY rowid DESC LIMIT 1",
				new String[] { userId, mediaUrl });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * Always adds a row and never replaces an older one.
	 */
	public void insertFile(String userId, String mediaUrl, String localPath, String storyId) {
		db.execSQL("INSERT INTO file (user_id, media_url, local_path, story_id) VALUES (?, ?, ?, ?)",
				new Object[] { userId, mediaUrl, localPath, storyId });
	}
}
