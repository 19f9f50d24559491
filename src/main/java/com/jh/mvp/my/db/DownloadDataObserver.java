/*
 * Answers whether a story counts as downloaded by checking for any row in the file table with that
 * story id. Each getInst call builds a new instance over the database returned by BBStoryDBHelper.
 */
package com.jh.mvp.my.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jh.mvp.common.db.BBStoryDBHelper;

/**
 * 查询故事是否已下载（文件表中有该故事的记录）
 */
public class DownloadDataObserver {

	private final SQLiteDatabase db;

	private DownloadDataObserver(Context context) {
		db = BBStoryDBHelper.getDatabase(context);
	}

	public static DownloadDataObserver getInst(Context context) {
		return new DownloadDataObserver(context);
	}

	public boolean isDownLoad(String storyId) {
		// LIMIT 1 stops at the first match, so moveToFirst is true exactly when a row exists; the
		// cursor is closed on every path.
		Cursor c = db.rawQuery("SELECT 1 FROM file WHERE story_id = ? LIMIT 1", new String[] { storyId });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
