/*
 * Pages one ImageView per story for the image-text viewer. instantiateItem builds the view,
 * attaches it and returns it as the page key, and isViewFromObject and destroyItem both rely on
 * that view being the key. The image source is chosen per page: a network thumbnail from the cover
 * url, cached bytes from ImageDBService, or the local cover path found through
 * MySpeakStorysDBService, with PhotoManager loading whatever url results.
 */
package com.jh.mvp.play.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;
import com.jh.mvp.my.db.MySpeakStorysDBService;
import com.jh.mvp.my.entity.MyUploadStoryDTO;

import java.util.List;

/**
 * 图文页的图片：有封面地址时从网络加载；用户自己的 "ITold_" 故事没有封面地址时，
 * 取按故事 id 缓存的缩略图，没有缩略图再取它的本地封面文件。
 */
public class ImageTextPicAdapter extends PagerAdapter {
	private Context mContext;
	private List<StoryExpandDTO> mStorys;

	public ImageTextPicAdapter(Context context, List<StoryExpandDTO> storys) {
		mContext = context;
		mStorys = storys;
	}

	@Override
	public int getCount() {
		return mStorys.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		StoryExpandDTO story = mStorys.get(position);
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The view is added to the container before it is returned, because destroyItem removes
		// that same object.
		container.addView(iv);
		String url = UrlHelpers.getThumbImageUrl(story.getCoverUrl(), UrlHelpers.FileServicerType.mvp);
		if (TextUtils.isEmpty(url) && story.getId().startsWith("ITold_")) {
			byte[] data = new ImageDBService(mContext).getImageCache(story.getId());
			if (data != null) {
				// Cached thumbnail bytes are decoded directly and bypass PhotoManager.
				iv.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
				return iv;
			}
			url = getToldLocalHeadUrl(story.getId());
		}
		PhotoManager.getInstance().loadRectPhoto(iv, url);
		return iv;
	}

	/** 读回的故事不带本地封面路径，到用户保存的故事里找 */
	private String getToldLocalHeadUrl(String id) {
		// Scans every saved story of the logged-in user for a matching id; when none matches, null
		// is returned and then passed to PhotoManager as the url.
		for (MyUploadStoryDTO told : new MySpeakStorysDBService(mContext)
				.queryMySpeakStorys(BBStoryApplication.getInst().getLoginUserId())) {
			if (id.equals(told.getId())) {
				return told.getToldLocalHealUrl();
			}
		}
		return null;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
