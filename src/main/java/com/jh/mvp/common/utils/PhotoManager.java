/*
 * Runs on the main thread for each call. A memory cache is shared across calls, and a map records
 * the key each view is waiting for. Decoding and rounding run on two worker threads. The result is
 * cached on the main thread, then shown only if that view still waits for the same key.
 */
package com.jh.mvp.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.jh.mvp.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：先显示默认图，后台取图解码，回到主线程时视图仍等这张图才显示。
 * loadPhoto 显示圆角图，loadRectPhoto 显示直角图。
 */
public class PhotoManager {

	private static final PhotoManager INST = new PhotoManager();

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * The cache budget is a sixteenth of the maximum heap, measured in bitmap bytes; a 256 MB heap
	 * gives 16 MB.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** 每个视图当前等待的图片，只在主线程读写 */
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	public static PhotoManager getInstance() {
		return INST;
	}

	public void loadPhoto(ImageView view, String url) {
		load(view, url, true);
	}

	public void loadRectPhoto(ImageView view, String url) {
		load(view, url, false);
	}

	private void load(final ImageView view, final String url, final boolean rounded) {
		if (TextUtils.isEmpty(url)) {
			// Clearing the pending entry stops an earlier in-flight load from replacing the
			// default image.
			pending.remove(view);
			view.setImageResource(R.drawable.default_picture);
			return;
		}
		// The "r:" prefix keeps rounded and square versions of the same URL as separate cache
		// entries.
		final String key = (rounded ? "r:" : "") + url;
		Bitmap cached = cache.get(key);
		if (cached != null) {
			// The pending entry is removed so an older in-flight load does not overwrite the
			// cached image.
			pending.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		// A later load on the same view replaces this key. A recycled list row therefore shows
		// only the image it asked for last.
		pending.put(view, key);
		view.setImageResource(R.drawable.default_picture);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = decode(url);
				if (bitmap != null && rounded) {
					bitmap = Helpers.getRoundedCornerBitmap(bitmap);
				}
				final Bitmap result = bitmap;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							return;
						}
						// The bitmap is cached even when the view has moved on, so the next
						// request for this key is a cache hit. On a null result nothing is cached
						// and the default image stays.
						cache.put(key, result);
						if (key.equals(pending.get(view))) {
							pending.remove(view);
							view.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	private Bitmap decode(String url) {
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			LogUtils.getInst().logE("PhotoManager", url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
