/*
 * Robolectric tests for ImageTextShowActivity, run against a local StoryServiceServer whose
 * address is put into AddressConfig before each test and restored after it. setUp also loads every
 * story in stories.json into StoryDBService under USER, so the activity can show story ID from the
 * local database. Tests open the activity with a storyID extra, click the share, collect, praise
 * and comment buttons, and compare the four counters through counts. Server results arrive
 * asynchronously, so tests poll with step until the expected view state appears. A last test shows
 * a saved told story with its local picture and all buttons disabled.
 */
package com.jh.mvp.play.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.jh.common.app.application.AddressConfig;
import com.jh.mvp.R;
import com.jh.mvp.common.db.StoryDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.view.ShareDialog;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;
import com.jh.util.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubserver.StoryServiceServer;

@RunWith(RobolectricTestRunner.class)
public class ImageTextShowActivityTest {
	/**
	 * Story id in stories.json that most tests open; its starting counters are share 4, collect 9,
	 * praise 20, comment 2.
	 */
	private static final String ID = "b2000000-0000-4000-8000-000000000003";
	/**
	 * Owner of the inserted stories, and the author name the comment test expects in front of a
	 * posted comment.
	 */
	private static final String USER = "demo_user";
	/**
	 * Order matters: withoutNetworkNothingChanges clicks only the first three entries, while the
	 * told-story test checks all four.
	 */
	private static final int[] BUTTONS = { R.id.ll_shared, R.id.ll_collect, R.id.ll_praise, R.id.ll_comment };
	private Application app;
	private StoryServiceServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The port is read back with getPort rather than fixed, so the address below always
		// matches the running server.
		server = StoryServiceServer.start(0, new File("stubs/story-data"));
		// Every story request of the app goes to the local server; tearDown puts the resource
		// address back so later tests do not keep this port.
		AddressConfig.getInstance().setStoryAddress("http://127.0.0.1:" + server.getPort() + "/");
		// Reading the raw bytes and decoding them as UTF-8 keeps the Chinese titles and text
		// intact.
		byte[] json = Files.readAllBytes(new File("stubs/story-data/stories.json").toPath());
		// Only the "stories" array of the JSON object is parsed into StoryExpandDTO items, stored
		// for USER in the "newest" list.
		new StoryDBService(app).insertStories(USER, "newest", GsonUtil.parseList(JsonParser.parseString(
				new String(json, "UTF-8")).getAsJsonObject().get("stories").toString(), StoryExpandDTO.class));
	}

	@After
	public void tearDown() {
		server.stop();
		// Restores the default address, which setUp replaced.
		AddressConfig.getInstance().setStoryAddress(app.getString(R.string.story_service_address));
	}

	/**
	 * setup runs create, start and resume; the controller is returned so a test can later call
	 * pause and resume to make the activity refresh its counters.
	 */
	private ActivityController<ImageTextShowActivity> open(String id) {
		return Robolectric.buildActivity(ImageTextShowActivity.class,
				new Intent(app, ImageTextShowActivity.class).putExtra("storyID", id)).setup();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Joins the counters in share, collect, praise, comment order; for ID at start this gives
	 * "分享(4)收藏(9)赞(20)评论(2)".
	 */
	private static String counts(Activity a) {
		return text(a, R.id.tv_shared) + text(a, R.id.tv_collect) + text(a, R.id.tv_praise) + text(a, R.id.tv_comment);
	}

	/**
	 * Runs every task queued on the main looper, then sleeps 25 ms so background work can post its
	 * result; the 400-step loops below wait about 400 × 25 ms = 10 s before the assertion fails.
	 */
	private static void step() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(25);
	}

	@Test
	public void storeStoryShowsAndKeepsLikeAndCollect() throws Exception {
		Activity a = open(ID).get();
		assertEquals("长城的故事", text(a, R.id.topnav_center_area_txt));
		// The story body is checked in the HTML last loaded into the WebView, not in a TextView.
		assertTrue(shadowOf((WebView) a.findViewById(R.id.wv_imagetext_lyric))
				.getLastLoadDataWithBaseURL().data.contains("长城是古代修筑的军事工程"));
		// The story has one page in the ViewPager.
		assertEquals(1, ((ViewPager) a.findViewById(R.id.content_viewpager)).getAdapter().getCount());
		assertEquals("分享(4)收藏(9)赞(20)评论(2)", counts(a));
		// Praise and collect each add one at once: praise 20 → 21, collect 9 → 10.
		a.findViewById(R.id.ll_praise).performClick();
		a.findViewById(R.id.ll_collect).performClick();
		assertEquals("分享(4)收藏(10)赞(21)评论(2)", counts(a));
		// A fresh activity reads the raised counters back and disables both buttons, so the same
		// story cannot be praised or collected twice.
		a = open(ID).get();
		assertEquals("分享(4)收藏(10)赞(21)评论(2)", counts(a));
		assertFalse(a.findViewById(R.id.ll_praise).isEnabled() || a.findViewById(R.id.ll_collect).isEnabled());
	}

	@Test
	public void shareSendsTextToChosenAppAndCountsIt() throws Exception {
		// One ResolveInfo registered for text/plain ACTION_SEND intents gives the share dialog
		// exactly one app to list.
		ResolveInfo notes = new ResolveInfo();
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "org.notes";
		notes.activityInfo.name = "org.notes.Send";
		notes.nonLocalizedLabel = "便签";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		ActivityController<ImageTextShowActivity> c = open(ID);
		c.get().findViewById(R.id.ll_shared).performClick();
		// The share dialog appears only after background work, so the loop waits until the latest
		// dialog is a ShareDialog.
		for (int i = 0; i < 400 && !(ShadowDialog.getLatestDialog() instanceof ShareDialog); i++) {
			step();
		}
		// The first child of the first child of the dialog content is the single app entry;
		// clicking it starts that app's activity.
		ViewGroup apps = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ViewGroup) apps.getChildAt(0)).getChildAt(0).performClick();
		Intent sent = shadowOf(c.get()).getNextStartedActivity();
		assertEquals("org.notes.Send", sent.getComponent().getClassName());
		// The shared text ends with the configured story address plus "/s/" and the story id, so
		// the link follows AddressConfig.
		assertEquals("我正在用#听故事讲故事#播放《长城的故事》,你也试试吧。http://127.0.0.1:" + server.getPort() + "/s/" + ID,
				sent.getStringExtra(Intent.EXTRA_TEXT));
		// The share count reaches 5 only after the server answers, so it is polled.
		for (int i = 0; i < 400 && !"分享(5)".equals(text(c.get(), R.id.tv_shared)); i++) {
			step();
		}
		// Pause and resume check that the raised count survives the refresh on resume.
		c.pause().resume();
		assertEquals("分享(5)", text(c.get(), R.id.tv_shared));
	}

	@Test
	public void withoutNetworkNothingChanges() throws Exception {
		// A null active network makes the activity treat the device as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity a = open(ID).get();
		for (int i = 0; i < 3; i++) {
			a.findViewById(BUTTONS[i]).performClick();
			// Each of the three clicks adds one toast, so the count after click i is i + 1, each
			// with the no-network message.
			assertEquals(i + 1, ShadowToast.shownToastCount());
			assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		}
		// No click changed any counter.
		assertEquals("分享(4)收藏(9)赞(20)评论(2)", counts(a));
	}

	@Test
	public void commentListsAndPostsComments() throws Exception {
		ActivityController<ImageTextShowActivity> show = open(ID);
		show.get().findViewById(R.id.ll_comment).performClick();
		// The comment button starts CommentActivity; it is built from the intent the show activity
		// started.
		CommentActivity a = Robolectric.buildActivity(CommentActivity.class,
				shadowOf(show.get()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_comment);
		// Waits for the two comments the server returns for ID.
		for (int i = 0; i < 400 && list.getCount() < 2; i++) {
			step();
		}
		// Each list item reads author, a full-width colon, then the comment text.
		assertEquals("u1：讲得真好", list.getItemAtPosition(0));
		((EditText) a.findViewById(R.id.et_comment)).setText("很有意思");
		a.findViewById(R.id.btn_comment_send).performClick();
		// The posted comment becomes the third item once the server accepts it.
		for (int i = 0; i < 400 && list.getCount() < 3; i++) {
			step();
		}
		assertEquals(USER + "：很有意思", list.getItemAtPosition(2));
		// Resuming the show activity picks up the new comment count, 2 → 3.
		show.pause().resume();
		assertEquals("分享(4)收藏(9)赞(20)评论(3)", counts(show.get()));
	}

	@Test
	public void savedToldStoryShowsLocalPictureWithButtonsOff() throws Exception {
		File head = new File(app.getCacheDir(), "head.png");
		FileOutputStream out = new FileOutputStream(head);
		// A 30 × 20 PNG in the cache folder serves as the told story's local picture.
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MyUploadStoryDTO told = new MyUploadStoryDTO();
		told.setId("ITold_1");
		told.setName("我的小画");
		told.setToldLocalHealUrl(head.getAbsolutePath());
		// The story is saved as not yet uploaded under USER, so it exists only in
		// MySpeakStorysDBService.
		new MySpeakStorysDBService(app).insertUnUploadSpeakStory(USER, told);
		Activity a = open("ITold_1").get();
		for (int id : BUTTONS) {
			// A local told story has all four action buttons disabled.
			assertFalse(a.findViewById(id).isEnabled());
		}
		ImageView page = (ImageView) ((ViewPager) a.findViewById(R.id.content_viewpager)).getChildAt(0);
		// The picture loads asynchronously; polling stops once the page's bitmap is 30 wide.
		for (int i = 0; i < 400 && ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() != 30; i++) {
			step();
		}
		// A height of 20 confirms the page shows the file written above.
		assertEquals(20, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());
	}
}
