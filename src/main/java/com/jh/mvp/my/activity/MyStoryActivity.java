/*
 * Lists the logged-in user's saved, not yet uploaded stories by name in a plain ListView built in
 * code. The list is reloaded from MySpeakStorysDBService on every onResume, so stories saved or
 * edited in the editors it opens show up when the user comes back. A tap opens a story with media
 * type 2 in the picture editor and any other story in the record editor. A long press opens type 2
 * stories in the image-text viewer and is ignored for the rest.
 */
package com.jh.mvp.my.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.record.activity.StoryRecordActivity;
import com.jh.mvp.record.activity.UploadPictureActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我讲的故事：点按在原编辑页编辑，长按图文故事查看。
 */
public class MyStoryActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ListView mListView;
	/**
	 * Rows are kept in the same order as the adapter's names, so a click position indexes straight
	 * into this list; it is replaced on each resume.
	 */
	private List<MyUploadStoryDTO> mStorys;

	/**
	 * Puts the title extra, which onCreate reads back and uses as the window title.
	 */
	public static void startActivity(Context context, String tab, String playlistId, String title,
			BBStoryMainActivity.ComeFromEnum from) {
		Intent intent = new Intent(context, MyStoryActivity.class);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		mListView = new ListView(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		setContentView(mListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queried here rather than in onCreate so the list reflects changes made in the editors;
		// the service returns the newest saved story first.
		mStorys = new MySpeakStorysDBService(this).queryMySpeakStorys(BBStoryApplication.getInst().getLoginUserId());
		List<String> names = new ArrayList<String>();
		for (MyUploadStoryDTO story : mStorys) {
			names.add(story.getName());
		}
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MyUploadStoryDTO story = mStorys.get(position);
		if (story.getMediaType() == 2) {
			UploadPictureActivity.startUploadPictureActivityByEdit(this, story);
		} else {
			StoryRecordActivity.startRecordActivityByEdit(this, story);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		MyUploadStoryDTO story = mStorys.get(position);
		if (story.getMediaType() != 2) {
			// Returning false leaves the long press unconsumed for non-picture stories.
			return false;
		}
		ImageTextShowActivity.startImageTextShowActivity(this, story.getId());
		return true;
	}
}
