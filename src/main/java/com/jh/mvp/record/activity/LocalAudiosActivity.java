/*
 * Builds a plain list of the audio files in the public Music directory, keeping mFiles and the
 * shown names in the same order so a click position indexes the file. A click reads the file's
 * duration with MediaMetadataRetriever, then either returns the path and seconds to the caller or
 * hands them to StoryRecordActivity, depending on the mode extra.
 */
package com.jh.mvp.record.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jh.mvp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列出本机音乐目录里的音频。mode 1：选中后返回 "localUrl"（文件路径）和 "seconds"（时长）；其他 mode：选中后
 * 在编辑页上传，编辑页重选（结果 101）时留在列表，保存后关闭列表。
 */
public class LocalAudiosActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<File> mFiles = new ArrayList<File>();

	public static void startLocalAudiosActivity(Activity activity, int mode, int requestCode, String currentUrl) {
		// The mode extra is read back in onItemClick, where a missing value counts as 1.
		activity.startActivityForResult(new Intent(activity, LocalAudiosActivity.class).putExtra("mode", mode), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.ui_local_audios);
		List<String> names = new ArrayList<String>();
		File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).listFiles();
		if (files != null) {
			// Sorted by path so the order is stable; listFiles gives no guaranteed order and
			// returns null when the directory cannot be read.
			Arrays.sort(files);
			for (File f : files) {
				// The extension match ignores case, so Song.MP3 passes, while notes.txt and
				// subdirectories are skipped.
				if (f.isFile() && f.getName().matches("(?i).+\\.(mp3|m4a|aac|wav|amr|ogg|3gp|flac)")) {
					mFiles.add(f);
					names.add(f.getName());
				}
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = mFiles.get(position).getAbsolutePath();
		long seconds = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			// The duration metadata is in milliseconds and is truncated to whole seconds; for
			// example, 95400 becomes 95.
			seconds = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
			retriever.release();
		} catch (Exception e) {
			// 读不出时长的文件按 0 秒
		}
		// The list stays open after the editor starts, and onActivityResult closes it later.
		if (getIntent().getIntExtra("mode", 1) != 1) {
			StoryRecordActivity.startRecordActivityByLocal(this, path, seconds);
			return;
		}
		Intent data = new Intent();
		data.putExtra("localUrl", path);
		data.putExtra("seconds", seconds);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request 97 finishes this list unless its code is 101; results for other
		// request codes are ignored.
		if (requestCode == 97 && resultCode != 101) {
			finish();
		}
	}
}
