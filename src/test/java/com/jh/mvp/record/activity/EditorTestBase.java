/*
 * Shared setup and helpers for Robolectric tests of the story editors. Before each test a local
 * StoryServiceServer starts, AddressConfig points at it, and main, a BBStoryMainActivity that is
 * built but not set up, serves as the Context that starts editors; after the test the server stops
 * and the default address returns. The static helpers open started activities, confirm alert
 * dialogs, recreate an activity with or without losing static state, take or delete a cover
 * picture, open the category popup, and read the told stories saved for the signed-in user.
 */
package com.jh.mvp.record.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.app.application.AddressConfig;
import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;
import com.jh.mvp.main.activity.BBStoryMainActivity;
import com.jh.mvp.my.activity.MyStoryActivity;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import stubserver.StoryServiceServer;

public abstract class EditorTestBase {
	StoryServiceServer server;
	Activity main;

	@Before
	public void startService() {
		server = StoryServiceServer.start(0, new File("stubs/story-data"));
		AddressConfig.getInstance().setStoryAddress("http://127.0.0.1:" + server.getPort() + "/");
		// Only the activity object is made, no lifecycle runs; tests use it as a starting Context
		// and to read resources.
		main = Robolectric.buildActivity(BBStoryMainActivity.class).get();
	}

	@After
	public void stopService() {
		server.stop();
		// main is used here only to read the default address string.
		AddressConfig.getInstance().setStoryAddress(main.getString(R.string.story_service_address));
	}

	static void idle() {
		// Runs tasks already queued on the main looper without advancing its clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 打开 from 刚启动的页面，等加载框（分类）消失 */
	static <T extends Activity> T open(Activity from, Class<T> c) throws Exception {
		// Takes the intent that from started last and checks it names c, so a test that reached
		// the wrong screen fails here.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		// Waits up to 200 × 50 ms = 10 s while the latest dialog is still showing; with no dialog
		// it returns at once.
		for (int n = 0; n < 200 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(); n++) {
			Thread.sleep(50);
			idle();
		}
		return a;
	}

	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Lets work posted by the button click run before the caller checks results.
		idle();
	}

	/** 重建页面（如旋转）；killed: 像相机在前台时进程被杀，静态字段也丢了 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T recreate(T a, boolean killed) throws Exception {
		Bundle state = new Bundle();
		// Saves state the way the system does before it destroys an activity.
		new Instrumentation().callActivityOnSaveInstanceState(a, state);
		if (killed) {
			Field f = a.getClass().getDeclaredField("mCurrentPhotoFile");
			f.setAccessible(true);
			// Clearing the static mCurrentPhotoFile imitates losing static fields; passing null as
			// target works only because the field is static.
			f.set(null, null);
		}
		// A new instance with the same intent restores from the saved Bundle, as after rotation or
		// a process restart.
		return (T) Robolectric.buildActivity(a.getClass(), a.getIntent()).setup(state).get();
	}

	/** 拍照（killed: 拍照时进程被杀），再裁剪；返回收到结果的页面 */
	static <T extends Activity> T takeCover(T a, boolean killed) throws Exception {
		a.findViewById(R.id.picture).performClick();
		// Item 0 of the picture menu launches the camera for a result; its request code is kept
		// for the reply.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		int camera = shadowOf(a).getNextStartedActivityForResult().requestCode;
		if (killed) {
			// With killed, the activity is rebuilt between launching the camera and getting its
			// result.
			a = recreate(a, true);
		}
		ShadowActivity s = shadowOf(a);
		s.callOnActivityResult(camera, Activity.RESULT_OK, new Intent());
		// The camera result makes the activity start a crop; that request code is read next and
		// answered with an 8 × 8 bitmap under "data".
		s.callOnActivityResult(s.getNextStartedActivityForResult().requestCode, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		return a;
	}

	/** 长按封面：删除图片，确定 */
	static void deleteCover(Activity a) {
		a.findViewById(R.id.picture).performLongClick();
		// Item 2 of the long-press menu asks for deletion, which confirm then accepts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		confirm();
	}

	static boolean hasCover(Activity a) {
		// A cover is present when the picture's drawable was not made from the default_picture
		// resource.
		return shadowOf(((ImageView) a.findViewById(R.id.picture)).getDrawable()).getCreatedFromResId() != R.drawable.default_picture;
	}

	/** 分类弹窗，第 0 组展开：0 儿童, 1 童话, 2 儿歌, 3 历史, 4 科学 */
	static ExpandableListView labels(Activity a) {
		a.findViewById(R.id.label_choose).performClick();
		// The popup opened by the category view holds an ExpandableListView as its content.
		return (ExpandableListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static List<MyUploadStoryDTO> stored() {
		BBStoryApplication app = BBStoryApplication.getInst();
		// Saved stories are queried for the login user id current at call time, so they follow
		// LoginTask changes.
		return new MySpeakStorysDBService(app).queryMySpeakStorys(app.getLoginUserId());
	}

	static ListView list(Activity a) {
		// The first child of the content view is taken as the screen's list.
		return (ListView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	static TextView tv(Activity a, int id) {
		return (TextView) a.findViewById(id);
	}

	static String text(Activity a, int id) {
		return tv(a, id).getText().toString();
	}

	/** 保存后打开的“我讲的故事” */
	static ListView myStorys(Activity editor) throws Exception {
		MyStoryActivity m = open(editor, MyStoryActivity.class);
		// Checks the screen opened after saving has the "my speak" tab title.
		assertEquals(m.getString(R.string.tab_my_speak), m.getTitle());
		return list(m);
	}
}
