/*
 * Stores stories as Gson JSON text in the story table, using the shared database from
 * BBStoryDBHelper, and tags each row with a user and a list id. insertStories writes a batch in
 * one transaction. queryStory parses the newest row stored for an id. Both update methods go
 * through merge, which patches the stored JSON key by key in every row with that id.
 */
package com.jh.mvp.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.util.GsonUtil;

import java.util.List;
import java.util.Map;

/**
 * 故事表：每行一个故事（用户、所属列表、Gson JSON）
 */
public class StoryDBService {

	private final SQLiteDatabase db;

	public StoryDBService(Context context) {
		db = BBStoryDBHelper.getDatabase(context);
	}

	/** 任一列表中最新存入的那条 */
	public StoryExpandDTO queryStory(String id) {
		// When the same id is stored under several lists, the highest rowid is taken as the most
		// recently inserted row.
		Cursor c = db.rawQuery("SELECT json FROM story WHERE id = ? ORDER BY rowid DESC LIMIT 1",
				new String[] { id });
		try {
			// Returns null when no row matches. The cursor is closed in finally, even when parsing
			// throws.
			return c.moveToFirst() ? GsonUtil.parseMessage(c.getString(0), StoryExpandDTO.class) : null;
		} finally {
			c.close();
		}
	}

	public void insertStories(String userId, String listId, List<? extends StoryExpandDTO> stories) {
		// The whole batch is one transaction. If any story fails to format or insert,
		// endTransaction runs without setTransactionSuccessful and none of the batch is kept.
		// INSERT OR REPLACE turns a clash with a table constraint into a replacement instead of an
		// error.
		db.beginTransaction();
		try {
			for (StoryExpandDTO story : stories) {
				db.execSQL("INSERT OR REPLACE INTO story (id, user_id, list_id, json) VALUES (?, ?, ?, ?)",
						new Object[] { story.getId(), userId, listId, GsonUtil.format(story) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateStoryShareCount(String id, int count) {
		JsonObject changes = new JsonObject();
		changes.addProperty("shareCount", count);
		merge(id, changes);
	}

	public void updateStory(StoryExpandDTO story) {
		// Serializes the whole object and merges it. Every key the object writes overwrites the
		// stored value; keys it does not write stay as stored.
		merge(story.getId(), JsonParser.parseString(GsonUtil.format(story)).getAsJsonObject());
	}

	/** 把 changes 的字段写进该 id 的每一行，行中子类独有的字段保留 */
	private void merge(String id, JsonObject changes) {
		// Reads every row with this id, across all lists. Each row is then rewritten by its own
		// rowid, so only that exact row changes.
		Cursor c = db.rawQuery("SELECT rowid, json FROM story WHERE id = ?", new String[] { id });
		db.beginTransaction();
		try {
			while (c.moveToNext()) {
				JsonObject json = JsonParser.parseString(c.getString(1)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> entry : changes.entrySet()) {
					// JsonObject.add overwrites an existing key and keeps all others. Example: row
					// {"id":"a","shareCount":3,"extra":1} with changes {"shareCount":5} becomes
					// {"id":"a","shareCount":5,"extra":1}.
					json.add(entry.getKey(), entry.getValue());
				}
				db.execSQL("UPDATE story SET json = ? WHERE rowid = ?",
						new Object[] { json.toString(), c.getLong(0) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			c.close();
		}
	}
}
