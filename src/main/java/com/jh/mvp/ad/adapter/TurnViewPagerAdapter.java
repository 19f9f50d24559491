/*
 * Pager adapter for the carousel: each page is inflated on demand, bound by the
 * ILoadProNextPartInfo callback, and removed when the pager discards it.
 */
package com.jh.mvp.ad.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jh.mvp.ad.model.TurnCategoryStoryDTO;

import java.util.List;

/**
 * 轮播页适配器：每页由 setViewId 给的布局生成，交给 loadInfo 绑定数据。
 */
public class TurnViewPagerAdapter extends PagerAdapter {
	/**
	 * Holds the caller's list rather than a copy, so the count follows that list; call
	 * notifyDataSetChanged after changing it.
	 */
	private List<TurnCategoryStoryDTO> mList;
	private LayoutInflater inflater;
	private int viewId;
	private ViewPagerAdapter.ILoadProNextPartInfo loadInfo;

	public TurnViewPagerAdapter(List<TurnCategoryStoryDTO> list, Context context) {
		mList = list;
		inflater = LayoutInflater.from(context);
	}

	public void setViewId(int viewId) {
		this.viewId = viewId;
	}

	public void setLoadInfo(ViewPagerAdapter.ILoadProNextPartInfo loadInfo) {
		this.loadInfo = loadInfo;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// setViewId and setLoadInfo must be called before the first page is created. attachToRoot
		// is false because addView follows.
		View view = inflater.inflate(viewId, container, false);
		loadInfo.loadPart(position, view);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check works because instantiateItem returns the page view itself as the key.
		return view == object;
	}

	// 刷新时重建所有页面，使圆点重新绑定
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
