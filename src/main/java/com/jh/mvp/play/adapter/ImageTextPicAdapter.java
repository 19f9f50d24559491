package com.jh.mvp.play.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jh.mvp.common.db.ImageDBService;
import com.jh.mvp.common.entity.StoryExpandDTO;
import com.jh.mvp.common.utils.PhotoManager;
import com.jh.mvp.common.utils.UrlHelpers;

import java.util.List;

/**
 * 图文页的图片：有封面地址时从网络加载，否则取本地缓存（按故事 id 存的缩略图）。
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
		byte[] data = null;
		if (TextUtils.isEmpty(story.getCoverUrl())) {
			data = new ImageDBService(mContext).getImageCache(story.getId());
		}
		if (data != null) {
			iv.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
		} else {
			PhotoManager.getInstance().loadPhoto(iv,
					UrlHelpers.getThumbImageUrl(story.getCoverUrl(), UrlHelpers.FileServicerType.mvp));
		}
		container.addView(iv);
		return iv;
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
