package com.jh.mvp.record.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.mvp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 列出本机音频，选中后返回 "localUrl"（文件路径）和 "seconds"（时长）。
 */
public class LocalAudiosActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<String> mPaths = new ArrayList<String>();
	private List<Long> mSeconds = new ArrayList<Long>();

	public static void startLocalAudiosActivity(Activity activity, int mode, int requestCode, String currentUrl) {
		activity.startActivityForResult(new Intent(activity, LocalAudiosActivity.class), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ui_local_audios);
		List<String> names = new ArrayList<String>();
		Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DURATION },
				null, null, MediaStore.Audio.Media.TITLE);
		if (c != null) {
			while (c.moveToNext()) {
				mPaths.add(c.getString(0));
				names.add(c.getString(1));
				mSeconds.add(c.getLong(2) / 1000);
			}
			c.close();
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		data.putExtra("localUrl", mPaths.get(position));
		data.putExtra("seconds", mSeconds.get(position).longValue());
		setResult(RESULT_OK, data);
		finish();
	}
}
