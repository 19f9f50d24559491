/*
 * Holds the page-binding callback that TurnViewPagerAdapter uses.
 */
package com.jh.mvp.ad.adapter;

import android.view.View;

public class ViewPagerAdapter {

	/** 页面绑定回调：每个页面实例化后由适配器调用 */
	public interface ILoadProNextPartInfo {
		void loadPart(int position, View view);
	}
}
