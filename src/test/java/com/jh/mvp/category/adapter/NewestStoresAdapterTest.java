/*
 * Robolectric test of NewestStoresAdapter rows. Four stories parsed from JSON differ in author,
 * media type and media URL; the test lays them out in a ListView, reads each row's title, author,
 * upload date and audio icon, and then checks that a reused row is reset.
 */
package com.jh.mvp.category.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.mvp.R;
import com.jh.mvp.category.entity.CategoryStoryDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewestStoresAdapterTest {

	private static CategoryStoryDTO story(String json) {
		// Every story gets the same name and a /Date(milliseconds)/ publish time, with the extra
		// fields spliced in. Gson's default lenient parsing accepts the unquoted keys and single
		// quotes.
		return new Gson().fromJson("{name:'小兔',publishTime:'/Date(1717200000000)/'," + json + "}", CategoryStoryDTO.class);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int shown(View row, int id) {
		return row.findViewById(id).getVisibility();
	}

	@Test
	public void rowsShowStoryAndHideAudioIconWithoutAudio() {
		Application app = RuntimeEnvironment.getApplication();
		NewestStoresAdapter adapter = new NewestStoresAdapter(app, Arrays.asList(
				story("creatorNickName:' 王老师 ',mediaType:0,mediaUrl:'a.wav'"),
				story("mediaType:2,mediaUrl:'a.wav'"),
				story("mediaType:1"),
				story("mediaType:1,mediaUrl:'00000000-0000-0000-0000-000000000000'")));
		ListView list = new ListView(app);
		list.setAdapter(adapter);
		// A 4000 px tall layout makes all four rows children, so getChildAt reaches each of them.
		list.layout(0, 0, 480, 4000);

		View row = list.getChildAt(0);
		assertEquals("小兔", text(row, R.id.title));
		// The spaces around the nickname are expected to be trimmed.
		assertEquals("王老师", text(row, R.id.author));
		// The expected date is built with the same pattern and the default time zone rather than
		// written as a literal.
		assertEquals(String.format(app.getString(R.string.store_upload_time_format),
				new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(1717200000000L))),
				text(row, R.id.upload_time));
		// Rows 1 to 3 all hide the audio icon (GONE). They cover media type 2, type 1 without a
		// URL, and type 1 with the URL of the fourth story.
		for (int i = 1; i < 4; i++) {
			assertEquals(View.GONE, shown(list.getChildAt(i), R.id.audio_icon));
		}
		// Row 1 has no creator nickname, so its author view is INVISIBLE and still takes up space.
		assertEquals(View.INVISIBLE, shown(list.getChildAt(1), R.id.author));

		// a recycled row shows the author and icon again
		row = adapter.getView(0, list.getChildAt(1), list);
		// Row 1 is passed as convertView for position 0, so these checks show that getView resets
		// visibility instead of keeping row 1's hidden state.
		assertEquals(View.VISIBLE, shown(row, R.id.author));
		assertEquals(View.VISIBLE, shown(row, R.id.audio_icon));
	}
}
