/*
 * A singleton wrapper over android.util.Log that writes info and error lines under a tag the
 * caller gives.
 */
package com.jh.mvp.common.utils;

import android.util.Log;

public class LogUtils {

	private static final LogUtils INST = new LogUtils();

	public static LogUtils getInst() {
		return INST;
	}

	public void logI(String tag, String msg) {
		Log.i(tag, msg);
	}

	public void logE(String tag, String msg) {
		Log.e(tag, msg);
	}
}
