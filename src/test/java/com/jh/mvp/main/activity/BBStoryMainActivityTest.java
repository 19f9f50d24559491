/*
 * Robolectric tests of the main activity against a stub story service that serves stubs/story-data
 * on a free port. setUp points the story address at the stub and empties the shared advertise map
 * and the ad click and browse records. It then starts the activity and polls until the store list
 * has three children; tearDown restores the address from resources. Tests read the carousel pages
 * in the list adapter's TurnViewPager, tap pages and rows, and check started intents, the player
 * state, the local story table and ad reports.
 */
package com.jh.mvp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.common.app.application.AddressConfig;
import com.jh.mvp.R;
import com.jh.mvp.ad.adapter.BaseWithTurnAdAdapter;
import com.jh.mvp.ad.view.TurnViewPager;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.play.activity.ImageTextShowActivity;
import com.jh.mvp.play.player.MediaPlayerService;
import com.jh.mvp.play.player.PlayController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import stubserver.StoryServiceServer;

@RunWith(RobolectricTestRunner.class)
public class BBStoryMainActivityTest {
	/**
	 * Id of the carousel ad, and id of the story expected to be named 长城的故事.
	 */
	private static final String AD = "ad000000-0000-4000-8000-000000000001";
	private static final String ID3 = "b2000000-0000-4000-8000-000000000003";
	private StoryServiceServer server;
	private BBStoryMainActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		server = StoryServiceServer.start(0, new File("stubs/story-data"));
		AddressConfig.getInstance().setStoryAddress("http://127.0.0.1:" + server.getPort() + "/");
		BBStoryMainActivity.advertiseMap.clear();
		AdvertiseOperateManager.getInstance().clicked.clear();
		AdvertiseOperateManager.getInstance().browsed.clear();
		activity = Robolectric.buildActivity(BBStoryMainActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.store_list);
		// Each idle sleeps 30 ms, so this waits up to about 9 s for three list children.
		for (int i = 0; i < 300 && list.getChildCount() < 3; i++) {
			idle();
		}
	}

	@After
	public void tearDown() {
		server.stop();
		// AddressConfig is reached through getInstance, so the address set in setUp would
		// otherwise remain for later tests.
		AddressConfig.getInstance().setStoryAddress(activity.getString(R.string.story_service_address));
	}

	/**
	 * Sleeping gives background work time to finish before the main looper runs its queued tasks.
	 */
	private void idle() throws InterruptedException {
		Thread.sleep(30);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TurnViewPager pager() {
		return ((BaseWithTurnAdAdapter<?>) list.getAdapter()).getPager();
	}

	/** 显示这个标题的轮播页 */
	private View page(String title) {
		// Only pages currently attached as children of the pager are searched; the method returns
		// null if none shows that title.
		for (int i = 0; i < pager().getChildCount(); i++) {
			View p = pager().getChildAt(i);
			if (text(p, R.id.turn_view_title).equals(title)) {
				return p;
			}
		}
		return null;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsStore() throws Exception {
		assertEquals("小兔找妈妈", text(list.getChildAt(1), R.id.title));
		assertEquals("王老师", text(list.getChildAt(1), R.id.author));
		assertEquals(View.VISIBLE, page("夏日故事会，快来听！").findViewById(R.id.turn_ad_iv).getVisibility());
		StoryDBService db = new StoryDBService(activity);
		// The story appears in the local database after loading, so the test polls until ID3 can
		// be queried.
		for (int i = 0; i < 300 && db.queryStory(ID3) == null; i++) {
			idle();
		}
		assertEquals("长城的故事", db.queryStory(ID3).getName());
	}

	@Test
	public void carouselTapsGiveTheirResults() throws Exception {
		// Tapping the ad page records its id as clicked exactly once and starts an intent carrying
		// the ad's URL.
		page("夏日故事会，快来听！").findViewById(R.id.turn_view_iv).performClick();
		assertEquals(Arrays.asList(AD), AdvertiseOperateManager.getInstance().clicked);
		assertEquals("http://127.0.0.1:8088/files/ad1.png", shadowOf(activity).getNextStartedActivity().getDataString());

		page("长城的故事").findViewById(R.id.turn_view_iv).performClick();
		assertEquals(ID3, shadowOf(activity).getNextStartedActivity().getStringExtra("storyID"));

		// Registers a 1000 ms duration with no preparation delay for the silence file, so
		// ShadowMediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AddressConfig.getInstance().getStoryAddress()
				+ "files/silence.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Moving to page 2 makes the 小兔找妈妈 page one of the pager's children before it is tapped.
		pager().setCurrentItem(2);
		page("小兔找妈妈").findViewById(R.id.turn_view_iv).performClick();
		idle();
		PlayController player = PlayController.getInstance();
		assertEquals(MediaPlayerService.State.Playing, player.getPlayState());
		assertEquals("正在播放：小兔找妈妈", text(activity.getWindow().getDecorView(), R.id.player_title));
		// The player bar's pause button moves the shared PlayController to Paused.
		activity.findViewById(R.id.player_pause).performClick();
		assertEquals(MediaPlayerService.State.Paused, player.getPlayState());
	}

	@Test
	public void newestRowTapPlaysOrOpens() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AddressConfig.getInstance().getStoryAddress()
				+ "files/silence.wav"), new ShadowMediaPlayer.MediaInfo(1000, 0));
		// A tap on list position 1 plays that story's audio. Position 3 instead opens the
		// image-text page: the test waits for that intent and starts ImageTextShowActivity with it
		// to read the title.
		list.performItemClick(null, 1, 1);
		idle();
		assertEquals(MediaPlayerService.State.Playing, PlayController.getInstance().getPlayState());
		assertEquals("正在播放：小兔找妈妈", text(activity.getWindow().getDecorView(), R.id.player_title));
		list.performItemClick(null, 3, 3);
		Intent i = null;
		for (int n = 0; n < 300 && (i = shadowOf(activity).getNextStartedActivity()) == null; n++) {
			idle();
		}
		Activity show = Robolectric.buildActivity(ImageTextShowActivity.class, i).setup().get();
		assertEquals("长城的故事", text(show.getWindow().getDecorView(), R.id.topnav_center_area_txt));
	}

	@Test
	public void turnsWrapAndReportTheAdOnce() throws Exception {
		// 手动翻到第 3 页，下一次轮播回到第 1 页（广告）
		pager().setCurrentItem(2);
		// Four seconds of fake time is expected to turn the carousel from the last page back to
		// page 0. After twelve more seconds it is still on page 0, and the ad is reported as
		// browsed only once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0, pager().getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(0, pager().getCurrentItem());
		assertEquals(Arrays.asList(AD), AdvertiseOperateManager.getInstance().browsed);
	}
}
