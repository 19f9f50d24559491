/*
 * Robolectric test of UploadPictureActivity: saving needs a name plus a cover or content, a save
 * stores a picture story with trimmed text, the story reopens from My Storys and from editStory,
 * the category survives a rebuild, and once no user is signed in, saving does not close the screen
 * and back asks first.
 */
package com.jh.mvp.record.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jh.common.login.LoginTask;
import com.jh.mvp.R;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadPictureActivityTest extends EditorTestBase {

	/**
	 * Children of the upload view: 0 back, 1 clear content, 2 save.
	 */
	static void click(Activity a, int i) { // 返回 清空内容 保存
		((ViewGroup) a.findViewById(R.id.view_upload_pictureview)).getChildAt(i).performClick();
	}

	@Test
	public void savesAndEdits() throws Exception {
		UploadPictureActivity.startUploadPictureActivityByNew(main);
		UploadPictureActivity a = open(main, UploadPictureActivity.class);
		// A save with no name fails with the picture-name toast.
		click(a, 2);
		assertEquals(a.getString(R.string.save_story_error_picture_name), ShadowToast.getTextOfLatestToast());
		tv(a, R.id.story_name).setText(" 长城 ");
		click(a, 2);
		// With a name but neither cover nor content, the save fails again and nothing is stored.
		assertEquals(a.getString(R.string.save_story_error_head_or_content), ShadowToast.getTextOfLatestToast());
		assertTrue(stored().isEmpty());

		labels(a).performItemClick(null, 3, 0);
		tv(a, R.id.story_content).setText(" 很长 ");
		// Clear empties only the content; the name stays untrimmed.
		click(a, 1);
		assertEquals("", text(a, R.id.story_content));
		assertEquals(" 长城 ", text(a, R.id.story_name));
		// The cover is taken across a simulated process death.
		a = takeCover(a, true);
		click(a, 2);
		MyUploadStoryDTO s = stored().get(0);
		// The name is stored trimmed, " 长城 " → "长城", and the media type is 2.
		assertEquals("长城", s.getName());
		assertEquals(2, s.getMediaType());
		assertEquals("历史", s.getCategoryName());
		assertNotNull(new ImageDBService(a).getImageCache(s.getId()));
		ListView list = myStorys(a);
		assertEquals("长城", list.getItemAtPosition(0));

		list.performItemClick(null, 0, 0);
		a = open((Activity) list.getContext(), UploadPictureActivity.class);
		assertEquals("长城", text(a, R.id.story_name));
		assertEquals("分类:历史", text(a, R.id.label_choose));
		assertTrue(hasCover(a));
		labels(a).performItemClick(null, 2, 0);
		a = recreate(a, false);
		assertEquals("分类:科学", text(a, R.id.label_choose));
		tv(a, R.id.story_content).setText(" 很长很长 ");
		click(a, 2);
		// Saving an opened story updates it in place under the same id.
		assertEquals(s.getId(), stored().get(0).getId());
		// The content is stored trimmed as the story's html, with the new category.
		assertEquals("很长很长 科学", stored().get(0).getHtml() + " " + stored().get(0).getCategoryName());
		UploadPictureActivity.editStory(main, stored().get(0));
		assertEquals("很长很长", text(a = open(main, UploadPictureActivity.class), R.id.story_content));
		// After clearing content and deleting the cover, the save fails and the screen stays open:
		// the toast plus "false".
		click(a, 1);
		deleteCover(a);
		click(a, 2);
		assertEquals(a.getString(R.string.save_story_error_head_or_content) + false,
				ShadowToast.getTextOfLatestToast() + a.isFinishing());

		UploadPictureActivity.startUploadPictureActivityByNew(main);
		assertTrue(!hasCover(a = open(main, UploadPictureActivity.class)));
		// Signing out with a null account leaves save unable to close the screen; back then needs
		// a confirmation.
		new LoginTask(a).defaultAsyncLogin(null, "");
		tv(a, R.id.story_name).setText("长城");
		click(a, 2);
		click(a, 0);
		assertTrue(!a.isFinishing());
		confirm();
		assertTrue(a.isFinishing());
	}
}
