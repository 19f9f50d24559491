/*
 * Uses a JUnit test to launch the app's main activity under Robolectric, with native graphics on a
 * 360x640 dp mdpi screen. It waits for the store list to fill, draws the whole window into a
 * bitmap, saves it and prints the number of store rows.
 */
package com.jh.mvp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/** 应用宿主：按启动意图打开应用，连正在运行的故事服务，存下屏幕截图 target/app-host.png */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppHost {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent names the main activity class, so the host does not hard-code it.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// The loop below always waits at least 60 rounds of 50 ms (3 s) so images can arrive. It
		// then waits until the list has two children, stopping after 200 rounds (10 s).
		ListView store = (ListView) activity.findViewById(R.id.store_list);
		// 等商店和图片加载
		for (int i = 0; i < 200 && (i < 60 || store.getChildCount() < 2); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View screen = activity.getWindow().getDecorView();
		int w = app.getResources().getDisplayMetrics().widthPixels;
		int h = app.getResources().getDisplayMetrics().heightPixels;
		// The decor view is measured and laid out to the exact screen size by hand, so it has a
		// size before drawing.
		screen.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, w, h);
		// At mdpi the density is 1, so 360x640 dp becomes a 360x640 pixel ARGB_8888 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/app-host.png");
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("截图：target/app-host.png，商店行数 " + store.getChildCount());
	}
}
