/*
 * Page listener that passes each newly selected position, with its list, to an
 * IDoTaskTurnOnPageSelected; scroll events are ignored.
 */
package com.jh.mvp.ad.controller;

import android.support.v4.view.ViewPager;

import java.util.List;

public class TurnHotNewsViewPagerListener<T> implements ViewPager.OnPageChangeListener {
	private List<T> mList;
	private IDoTaskTurnOnPageSelected doTask;

	public void setList(List<T> list) {
		mList = list;
	}

	public void setDoTask(IDoTaskTurnOnPageSelected doTask) {
		this.doTask = doTask;
	}

	@Override
	public void onPageSelected(int position) {
		// setDoTask must be called before the first page selection; the list is passed as it was
		// set and may be null.
		doTask.doTask(mList, position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public interface IDoTaskTurnOnPageSelected {
		<T> void doTask(List<T> list, int position);
	}
}
