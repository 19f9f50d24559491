/*
 * A plain ScrollView that offers only the constructor layout inflation uses.
 */
package com.jh.mvp.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewListenSoftKeyBoard extends ScrollView {

	public ScrollViewListenSoftKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
