/*
 * Robolectric tests of searching in the main activity against the stub story service. search types
 * a key and presses the search button, then waitFor polls look until the search list's summary
 * string matches. look returns the row count and then each row's text for one view id, adding the
 * left icon's resource id to any row whose text equals the given text. Other tests check that
 * like, download and favourite update counters and icons, and that a like on an unreachable server
 * is undone.
 */
package com.jh.mvp.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.common.app.application.AddressConfig;
import com.jh.mvp.R;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.StoryOperateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import stubserver.StoryServiceServer;

@RunWith(RobolectricTestRunner.class)
public class SearchStoryTest {
	private StoryServiceServer server;
	private BBStoryMainActivity activity;
	private ListView list;

	@Before
	public void setUp() {
		server = StoryServiceServer.start(0, new File("stubs/story-data"));
		AddressConfig.getInstance().setStoryAddress("http://127.0.0.1:" + server.getPort() + "/");
		activity = Robolectric.buildActivity(BBStoryMainActivity.class).setup().get();
		list = (ListView) activity.findViewById(R.id.search_list);
	}

	@After
	public void tearDown() {
		server.stop();
		AddressConfig.getInstance().setStoryAddress(activity.getString(R.string.story_service_address));
	}

	/**
	 * Polls up to 300 times at 30 ms while idling the main looper, then asserts, so a mismatch is
	 * shown as the last summary seen.
	 */
	private void waitFor(String what, int id, String text) throws Exception {
		for (int i = 0; i < 300 && !what.equals(look(id, text)); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(what, look(id, text));
	}

	/** 行数、各行 id 的文字，text 不为 null 时加上显示它的那行 id 的图标 */
	private String look(int id, String text) {
		// A hidden list is reported as "gone", so waitFor can also wait for that state.
		if (list.getVisibility() != View.VISIBLE) {
			return "gone";
		}
		String s = list.getCount() + "";
		for (int i = 0; i < list.getCount(); i++) {
			TextView v = (TextView) row(i).findViewById(id);
			s += " " + v.getText();
			if (v.getText().toString().equals(text)) {
				s += ":" + shadowOf(v.getCompoundDrawables()[0]).getCreatedFromResId();
			}
		}
		return s;
	}

	private View row(int i) {
		// Rows are built fresh through the adapter with no convertView, so each read reflects the
		// adapter's current data even for rows not on screen.
		return list.getAdapter().getView(i, null, list);
	}

	private void search(String key) {
		((EditText) activity.findViewById(R.id.search_key)).setText(key);
		activity.findViewById(R.id.search_button).performClick();
	}

	private static int marked(View row, int id) {
		Spanned s = (Spanned) ((TextView) row.findViewById(id)).getText();
		ForegroundColorSpan span = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
		// Packs the start and end of the first color span into one number: start 0 and end 2 give
		// 2, start 0 and end 4 give 4.
		return s.getSpanStart(span) * 10 + s.getSpanEnd(span);
	}

	@Test
	public void searchShowsMarkedHits() throws Exception {
		search("小兔");
		waitFor("2 小兔找妈妈 小兔拔萝卜", R.id.title, null);
		// In 小兔拔萝卜 the key covers the first two characters, so 0 × 10 + 2 = 2.
		assertEquals(2, marked(row(1), R.id.title));
		// The upper-case key still finds Mary, with all four letters marked (0 × 10 + 4 = 4), so
		// matching ignores case.
		search("MARY");
		waitFor("1 Mary", R.id.author, null);
		assertEquals(4, marked(row(0), R.id.author));
		search("恐龙");
		waitFor("0", R.id.title, null);
	}

	@Test
	public void likeAndDownloadTurnIconsDisabled() throws Exception {
		search("小兔");
		// The two hits start with like counts of 12 and 7.
		waitFor("2 12 7", R.id.liked, null);
		View row = row(0);
		row.findViewById(R.id.liked).performClick();
		// After the tap the first row shows 13 with the disable like icon. The server is then
		// queried directly to confirm the stored praise count and flag.
		waitFor("2 13:" + R.drawable.icon_liked_disable + " 7", R.id.liked, "13");
		String url = AddressConfig.getInstance().getStoryAddress() + "story/search?userId=demo_user&key="
				+ URLEncoder.encode("小兔找妈妈", "UTF-8");
		String answer = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
		assertTrue(answer, answer.contains("\"praiseCount\":13") && answer.contains("\"hasPraised\":true"));

		row.findViewById(R.id.download).performClick();
		waitFor("2 8:" + R.drawable.icon_download_disable + " 3", R.id.download, "8");

		// With no active network, tapping row 1's favourite is expected to leave its count at 2
		// and show the enable icon.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row(1).findViewById(R.id.favorite).performClick();
		waitFor("2 5 2:" + R.drawable.icon_favorite_enable, R.id.favorite, "2");
	}

	@Test
	public void failedLikeIsUndone() throws Exception {
		// Port 1 on localhost is given so that the like request fails.
		AddressConfig.getInstance().setStoryAddress("http://127.0.0.1:1/");
		StoryExpandDTO story = new Gson().fromJson("{id:'b2000000-0000-4000-8000-000000000002',praiseCount:7}",
				StoryExpandDTO.class);
		final List<Boolean> done = new ArrayList<Boolean>();
		StoryOperateUtils.likedStory(activity, story, new StoryOperateUtils.StoryActionCallback() {
			public void actionFinish(boolean successed) {
				done.add(successed);
			}
		});
		// likedStory changes the story at once, before any answer: it is praised and 7 + 1 = 8.
		assertEquals("true 8", story.isHasPraised() + " " + story.getPraiseCount());
		for (int i = 0; i < 300 && done.isEmpty(); i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// When the callback reports false, the change is undone: not praised, and the count is
		// back at 7.
		assertEquals("[false] false 7", done + " " + story.isHasPraised() + " " + story.getPraiseCount());
	}
}
