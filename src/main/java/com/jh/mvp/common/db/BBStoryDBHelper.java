/*
 * One SQLiteOpenHelper per application object, at schema version 1, that creates the story,
 * image_cache and file tables on first open.
 */
package com.jh.mvp.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用唯一的本地数据库 bbstory.db
 */
public class BBStoryDBHelper extends SQLiteOpenHelper {

	private static BBStoryDBHelper sInst;

	private final Context appContext;

	private BBStoryDBHelper(Context appContext) {
		super(appContext, "bbstory.db", null, 1);
		this.appContext = appContext;
	}

	/** 应用对象变化时（如每个测试一个新应用）重新打开 */
	public static synchronized SQLiteDatabase getDatabase(Context context) {
		Context app = context.getApplicationContext();
		// Compares the application context by identity, so any Context from the same app reuses
		// the existing helper.
		if (sInst == null || sInst.appContext != app) {
			sInst = new BBStoryDBHelper(app);
		}
		return sInst.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Composite key: one stored story for each combination of id, user and list.
		db.execSQL("CREATE TABLE story (id TEXT, user_id TEXT, list_id TEXT, json TEXT, PRIMARY KEY (id, user_id, list_id))");
		db.execSQL("CREATE TABLE image_cache (id TEXT PRIMARY KEY, data BLOB)");
		// The table has no key, so repeated inserts for the same user and URL add new rows.
		db.execSQL("CREATE TABLE file (user_id TEXT, media_url TEXT, local_path TEXT, story_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
