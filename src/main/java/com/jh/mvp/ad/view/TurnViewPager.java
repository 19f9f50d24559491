/*
 * ViewPager subclass with the plain constructor and the XML-inflation constructor; it adds no
 * behaviour.
 */
package com.jh.mvp.ad.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class TurnViewPager extends ViewPager {

	public TurnViewPager(Context context) {
		super(context);
	}

	public TurnViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
