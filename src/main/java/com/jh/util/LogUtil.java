/*
 * Thin wrapper over android.util.Log that fixes one tag per instance, either the tag given or the
 * simple class name of the context. It writes warnings as "key: value" and info as plain messages.
 */
package com.jh.util;

import android.content.Context;
import android.util.Log;

public class LogUtil {

	private final String tag;

	private LogUtil(String tag) {
		this.tag = tag;
	}

	public static LogUtil newInstance(Context context, String tag) {
		return new LogUtil(tag);
	}

	public static LogUtil newInstance(Context context) {
		return new LogUtil(context.getClass().getSimpleName());
	}

	public void warn(String key, String value) {
		Log.w(tag, key + ": " + value);
	}

	public void info(String msg) {
		// String.valueOf turns a null message into the text "null".
		Log.i(tag, String.valueOf(msg));
	}
}
