/*
 * Robolectric tests of SearchResultAdapter. The first checks what each row shows: highlight spans,
 * category, counters, and the left compound icons that mark like, favourite and download state.
 * The second checks that taps on a row's controls reach the ClickDeal callback and that
 * actionFinish refreshes the list only on success. Helpers build stories from JSON, lay out a
 * ListView holding all rows and read their TextViews.
 */
package com.jh.mvp.category.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.DataSetObserver;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.common.db.FileDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchResultAdapterTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled by the ClickDeal stubs and the data observer, in call order.
	 */
	private final List<String> calls = new ArrayList<String>();

	private static SearchResultStoryDTO story(String json) {
		return new Gson().fromJson("{" + json + "}", SearchResultStoryDTO.class);
	}

	private ListView list(SearchResultStoryDTO... stories) {
		ListView list = new ListView(app);
		list.setAdapter(new SearchResultAdapter(app, Arrays.asList(stories)));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private static TextView view(ListView list, int row, int id) {
		return (TextView) list.getChildAt(row).findViewById(id);
	}

	/**
	 * An icon of 0 means only the text is checked. Otherwise the left drawable, index 0 of
	 * getCompoundDrawables, must have been created from that resource.
	 */
	private static void assertShows(TextView v, String text, int icon) {
		assertEquals(text, v.getText().toString());
		if (icon != 0) {
			assertEquals(icon, shadowOf(v.getCompoundDrawables()[0]).getCreatedFromResId());
		}
	}

	@Test
	public void rowsShowSpansCountersAndIcons() {
		// Story a is praised and gets the same red span over both characters on its name and
		// creator, so both views must keep a span.
		SearchResultStoryDTO a = story("id:'s1',categoryPath:'儿童/童话',mediaType:0,mediaUrl:'a.wav',"
				+ "praiseCount:12,hasPraised:true,collectCount:5,downloadCount:3,listenCount:8");
		SpannableString span = new SpannableString("小兔");
		span.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, 2, 0);
		a.setStoryNameSpan(span);
		a.setCreatorNameSpan(span);
		// Records a.wav under story s1 for demo_user in the local file table, which the row reads
		// as already downloaded.
		new FileDBService(app).insertFile("demo_user", "a.wav", "/a.wav", "s1");
		ListView list = list(a,
				story("id:'s2',creatorNickName:'李阿姨',mediaType:1,mediaUrl:'b.wav',collectCount:2,hasCollected:true"),
				story("id:'s3',mediaType:2"));

		for (int id : new int[] { R.id.title, R.id.author }) {
			// Title and author each hold exactly one ForegroundColorSpan over the first two
			// characters.
			assertEquals(1, ((Spanned) view(list, 0, id).getText()).getSpans(0, 2, ForegroundColorSpan.class).length);
		}
		assertShows(view(list, 0, R.id.age_region), "儿童/童话", 0);
		// The disable icons mark actions already taken. s1 is praised and its file is recorded, so
		// like and download show disable; its favourite stays enable because hasCollected is
		// absent.
		assertShows(view(list, 0, R.id.liked), "12", R.drawable.icon_liked_disable);
		assertShows(view(list, 0, R.id.favorite), "5", R.drawable.icon_favorite_enable);
		assertShows(view(list, 0, R.id.download), "3", R.drawable.icon_download_disable);
		assertShows(view(list, 0, R.id.listening), "8", 0);
		assertShows(view(list, 1, R.id.author), "李阿姨", 0);
		// Missing counts show as 0. s2 is collected, so its favourite icon is disable while like
		// and download show their active icons.
		assertShows(view(list, 1, R.id.liked), "0", R.drawable.icon_like);
		assertShows(view(list, 1, R.id.favorite), "2", R.drawable.icon_favorite_disable);
		assertShows(view(list, 1, R.id.download), "0", R.drawable.icon_download_enable);
		// The media type 2 row has no nickname, so author is INVISIBLE, and its download and
		// listening counters are removed (GONE).
		assertEquals(View.INVISIBLE, view(list, 2, R.id.author).getVisibility());
		assertEquals(View.GONE, view(list, 2, R.id.download).getVisibility());
		assertEquals(View.GONE, view(list, 2, R.id.listening).getVisibility());
	}

	private void call(String name, StoryExpandDTO story) {
		calls.add(name + " " + story.getId());
	}

	@Test
	public void tapsReachClickDealAndFinishedActionRefreshes() {
		// Taps go to row 1, story s2, so every expected call names s2.
		ListView list = list(story("id:'s1',mediaType:0"), story("id:'s2',mediaType:2"));
		SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
		adapter.setClickDeal(new SearchResultAdapter.ClickDeal() {
			public void picture(StoryExpandDTO s) { call("picture", s); }
			public void startPlay(StoryExpandDTO s) { call("play", s); }
			public void download(StoryExpandDTO s) { call("download", s); }
			public void favorite(StoryExpandDTO s) { call("favorite", s); }
			public void liked(StoryExpandDTO s) { call("liked", s); }
		});
		View row = list.getChildAt(1);
		// Each control reports once with the row's story, in tap order. The tap on the whole row
		// adds no call, as the expected list shows.
		for (int id : new int[] { R.id.picture, R.id.liked, R.id.favorite, R.id.download, R.id.start_play }) {
			row.findViewById(id).performClick();
		}
		row.performClick();
		// The observer is registered after the taps, so only actionFinish can add "changed": false
		// adds nothing and true adds one.
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { calls.add("changed"); }
		});
		adapter.actionFinish(false);
		adapter.actionFinish(true);
		assertEquals(Arrays.asList("picture s2", "liked s2", "favorite s2", "download s2", "play s2", "changed"), calls);
	}
}
