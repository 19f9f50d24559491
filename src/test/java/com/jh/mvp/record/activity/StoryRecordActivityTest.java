/*
 * Robolectric tests for StoryRecordActivity. They record with RecordStoryView, use PlayStoryView's
 * buttons, choose a category and cover, check text length limits, save into
 * MySpeakStorysDBService, edit the saved story from My Storys, replace its audio with a local file
 * from LocalAudiosActivity, and check saving and leaving once no user is signed in. Every audio
 * the media player opens reports 3000 ms; files on external storage get their duration from
 * ShadowMediaMetadataRetriever.
 */
package com.jh.mvp.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.login.LoginTask;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.mvp.record.view.PlayStoryView;
import com.jh.mvp.record.view.RecordStoryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class StoryRecordActivityTest extends EditorTestBase {

	@Before
	public void media() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// MediaInfo takes the duration, here 3000 ms, and a preparation delay, here 0, for
				// any data source.
				return new ShadowMediaPlayer.MediaInfo(3000, 0);
			}
		});
	}

	/**
	 * The second child of the play view holds the buttons; index 1 is rerecord, 2 reselect, 4
	 * save.
	 */
	static View button(PlayStoryView p, int i) { // 返回 重录 重选 播放 保存
		return ((ViewGroup) p.getChildAt(1)).getChildAt(i);
	}

	static void record(RecordStoryView rec, int seconds) {
		// Child 1 starts recording and child 2 stops it.
		rec.getChildAt(1).performClick();
		// idleFor moves the looper clock ahead, so timer-driven recording counts exactly that many
		// seconds; record(rec, 2) gives a saved length of 2.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		rec.getChildAt(2).performClick();
		idle();
	}

	@Test
	public void recordsSavesAndEdits() throws Exception {
		// A new recording opens in the record view, not in playback.
		StoryRecordActivity.startRecordActivityByNew(main);
		StoryRecordActivity a = open(main, StoryRecordActivity.class);
		RecordStoryView rec = (RecordStoryView) a.findViewById(R.id.story_create_record);
		PlayStoryView play = (PlayStoryView) a.findViewById(R.id.story_create_play);
		assertTrue(rec.isShown() && !rec.isRecording() && !play.isShown());
		record(rec, 3);
		// After recording, playback starts by itself; reselect stays hidden for a new recording.
		assertTrue(play.isShown() && play.isPlaying() && !rec.isShown() && !button(play, 2).isShown());
		// Rerecord needs confirmation, then brings back the record view.
		button(play, 1).performClick();
		confirm();
		assertTrue(rec.isShown() && !rec.isRecording() && !play.isShown());
		record(rec, 2);

		ExpandableListView l = labels(a);
		String names = "";
		// The first five rows are the children of the expanded first group.
		for (int i = 0; i < 5; i++) {
			names += ((CategoryTreeDTO) l.getItemAtPosition(i)).getName();
		}
		assertEquals("儿童童话儿歌历史科学", names);
		// Row 2 picks 儿歌, which the label then shows.
		l.performItemClick(null, 2, 0);
		assertEquals("分类:儿歌", text(a, R.id.label_choose));
		takeCover(a, false);
		TextView name = tv(a, R.id.story_name), content = tv(a, R.id.story_content);
		// A 51-digit name is cut to 50 characters and a toast warns about the limit.
		name.setText(String.format("%051d", 0));
		assertEquals(50, name.length());
		assertEquals(a.getString(R.string.max_lenght_propt), ShadowToast.getTextOfLatestToast());
		// Content of 10001 digits is cut to 10000.
		content.setText(String.format("%010001d", 0));
		assertEquals(10000, content.length());
		// An empty name on save makes the activity generate one.
		name.setText("");
		content.setText("从前");
		button(play, 4).performClick();

		// Generated names read Record_, today's date, then a counter: 1 for the first save, 2 when
		// the same story is saved again below.
		String today = "Record_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "_";
		MyUploadStoryDTO s = stored().get(0);
		assertEquals(today + "1", s.getName());
		// Only the second, 2-second recording counts; the discarded 3-second one is gone.
		assertEquals(2, s.getSeconds());
		assertEquals("a1000000-0000-4000-8000-000000000012", s.getCategoryId());
		// The cover is cached under the story's id.
		assertNotNull(new ImageDBService(a).getImageCache(s.getId()));
		// Recorded audio is kept under the app's private files folder.
		assertTrue(s.getToldLocalAdudioUrl().startsWith(a.getFilesDir().getPath()));
		ListView list = myStorys(a);
		assertEquals(today + "1", list.getItemAtPosition(0));

		// 从“我讲的故事”编辑，重选本地音频
		list.performItemClick(null, 0, 0);
		// The list's Context is the My Storys activity, which started the editor.
		a = open((Activity) list.getContext(), StoryRecordActivity.class);
		play = (PlayStoryView) a.findViewById(R.id.story_create_play);
		assertEquals("从前", text(a, R.id.story_content));
		assertEquals("分类:儿歌", text(a, R.id.label_choose));
		// An opened saved story shows its cover, plays at once, and offers both rerecord and
		// reselect.
		assertTrue(hasCover(a) && play.isPlaying() && button(play, 1).isShown() && button(play, 2).isShown());
		File mp3 = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "b.mp3");
		mp3.getParentFile().mkdirs();
		mp3.createNewFile();
		// The empty file b.mp3 reports 7000 ms, saved below as 7 seconds.
		ShadowMediaMetadataRetriever.addMetadata(mp3.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
		button(play, 2).performClick();
		confirm();
		// peek leaves the started intent in place for open to check and build from.
		ShadowActivity.IntentForResult pick = shadowOf(a).peekNextStartedActivityForResult();
		LocalAudiosActivity lo = open(a, LocalAudiosActivity.class);
		list(lo).performItemClick(null, 0, 0);
		// The pick result returns to the editor through the original request intent.
		shadowOf(a).receiveResult(pick.intent, shadowOf(lo).getResultCode(), shadowOf(lo).getResultIntent());
		assertTrue(play.isPlaying());
		button(play, 4).performClick();
		MyUploadStoryDTO edited = stored().get(0);
		// Editing updates the same story, and its generated name counter goes 1 → 2.
		assertEquals(s.getId(), edited.getId());
		assertEquals(today + "2", edited.getName());
		assertEquals(mp3.getPath(), edited.getToldLocalAdudioUrl());
		// 7000 ms of metadata becomes 7 seconds.
		assertEquals(7, edited.getSeconds());

		// 再编辑：重录 9 秒，删除封面
		StoryRecordActivity.editStory(main, edited);
		play = (PlayStoryView) (a = open(main, StoryRecordActivity.class)).findViewById(R.id.story_create_play);
		button(play, 1).performClick();
		confirm();
		record((RecordStoryView) a.findViewById(R.id.story_create_record), 9);
		deleteCover(a);
		button(play, 4).performClick();
		// After rerecording 9 s and deleting the cover, seconds is 9 and the head url is null.
		assertEquals("9 null", stored().get(0).getSeconds() + " " + stored().get(0).getToldLocalHealUrl());
	}

	@Test
	public void uploadsLocalAudioFromMain() throws Exception {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		String[] names = { "a.mp3", "b.wav" };
		dir.mkdirs();
		for (int i = 0; i < 2; i++) {
			new File(dir, names[i]).createNewFile();
			// 4 + 2 * i is added before "000" is appended, so a.mp3 gets 4000 ms and b.wav 6000
			// ms.
			ShadowMediaMetadataRetriever.addMetadata(dir + "/" + names[i], MediaMetadataRetriever.METADATA_KEY_DURATION, 4 + 2 * i + "000");
		}
		// Unlike the base main, this instance is set up, so its upload button exists.
		Activity m = Robolectric.buildActivity(BBStoryMainActivity.class).setup().get();
		m.findViewById(R.id.upload_audio_button).performClick();
		LocalAudiosActivity lo = open(m, LocalAudiosActivity.class);
		ListView files = list(lo);
		assertEquals("a.mp3 b.wav", files.getItemAtPosition(0) + " " + files.getItemAtPosition(1));
		files.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult edit = shadowOf(lo).peekNextStartedActivityForResult();
		StoryRecordActivity e = open(lo, StoryRecordActivity.class);
		// The editor gets the chosen path and its duration, 4000 ms → 4 seconds, as extras.
		assertEquals(dir + "/a.mp3 4", e.getIntent().getStringExtra("localUrl") + " " + e.getIntent().getLongExtra("seconds", 0));
		PlayStoryView play = (PlayStoryView) e.findViewById(R.id.story_create_play);
		// A local file plays at once and has no rerecord button.
		assertTrue(play.isPlaying() && !button(play, 1).isShown());
		button(play, 2).performClick();
		confirm();
		// Reselecting returns a result that leaves the file list open.
		shadowOf(lo).receiveResult(edit.intent, shadowOf(e).getResultCode(), null);
		assertFalse(lo.isFinishing());

		// Saving b.wav returns a result that closes the file list.
		files.performItemClick(null, 1, 1);
		edit = shadowOf(lo).peekNextStartedActivityForResult();
		e = open(lo, StoryRecordActivity.class);
		button((PlayStoryView) e.findViewById(R.id.story_create_play), 4).performClick();
		shadowOf(lo).receiveResult(edit.intent, shadowOf(e).getResultCode(), null);
		assertTrue(lo.isFinishing());
		MyUploadStoryDTO s = stored().get(0);
		// The saved story keeps the external file's path and 6000 ms → 6 seconds.
		assertEquals(dir + "/b.wav 6", s.getToldLocalAdudioUrl() + " " + s.getSeconds());
		assertEquals(s.getName(), myStorys(e).getItemAtPosition(0));
	}

	@Test
	public void editRestoresAndBackAsks() throws Exception {
		// This story is passed straight to editStory and was never saved.
		MyUploadStoryDTO story = new MyUploadStoryDTO();
		story.setId("ITold_1");
		story.setName("小猫");
		story.setCategoryId("a1000000-0000-4000-8000-000000000002");
		story.setCategoryName("历史");
		StoryRecordActivity.editStory(main, story);
		StoryRecordActivity a = open(main, StoryRecordActivity.class);
		assertEquals("小猫", text(a, R.id.story_name));
		assertEquals("分类:历史", text(a, R.id.label_choose));
		labels(a).performItemClick(null, 2, 0);
		// The chosen category survives a rebuild with saved state.
		a = recreate(a, false);
		assertEquals("分类:科学", text(a, R.id.label_choose));
		// The cover still arrives when the process dies while the camera runs.
		assertTrue(hasCover(a = takeCover(a, true)));
		// An account of null signs the user out, so the login user id is null.
		new LoginTask(a).defaultAsyncLogin(null, "");
		// With no user the save does not close the editor.
		button((PlayStoryView) a.findViewById(R.id.story_create_play), 4).performClick();
		assertFalse(a.isFinishing());
		// Back first asks; only the confirmation closes the editor.
		a.onBackPressed();
		assertFalse(a.isFinishing());
		confirm();
		assertTrue(a.isFinishing());
	}
}
