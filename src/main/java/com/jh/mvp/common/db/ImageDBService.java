/*
 * Byte-array cache in the image_cache table, keyed by story id.
 */
package com.jh.mvp.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 故事封面缩略图缓存（故事 id 对应 PNG 数据）
 */
public class ImageDBService {

	private final SQLiteDatabase db;

	public ImageDBService(Context context) {
		db = BBStoryDBHelper.getDatabase(context);
	}

	public byte[] getImageCache(String id) {
		Cursor c = db.rawQuery("SELECT data FROM image_cache WHERE id = ?", new String[] { id });
		try {
			// Returns null when no row exists for the id.
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	public void insertImageCache(String id, byte[] data) {
		// OR REPLACE overwrites the data for an existing id instead of failing on the primary key.
		db.execSQL("INSERT OR REPLACE INTO image_cache (id, data) VALUES (?, ?)", new Object[] { id, data });
	}

	public void deleteImageCache(String id) {
		db.execSQL("DELETE FROM image_cache WHERE id = ?", new Object[] { id });
	}
}
