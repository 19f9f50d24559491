/*
 * Singleton timer built on the main-thread Handler; the single fire Runnable is the only timeout
 * that can be pending.
 */
package com.jh.common.messagecenter.util;

import android.os.Handler;
import android.os.Looper;

/**
 * 在线人数请求的超时计时：startTime 后 timeOut 秒内没有 stopTime，在主线程通知一次 TimeOutCallBack
 */
public class CountDownUtil {
	private static CountDownUtil instance;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int timeOut = 10;
	/**
	 * Volatile, so isAlive sees the latest value from any thread.
	 */
	private volatile boolean alive;
	private TimeOutCallBack timeOutCallBack;

	private final Runnable fire = new Runnable() {
		@Override
		public void run() {
			// alive is cleared before the callback runs, so isAlive returns false inside timeOut.
			alive = false;
			if (timeOutCallBack != null) {
				timeOutCallBack.timeOut();
			}
		}
	};

	public static synchronized CountDownUtil getInstance() {
		if (instance == null) {
			instance = new CountDownUtil();
		}
		return instance;
	}

	public synchronized void startTime() {
		// Cancels any pending timeout first, so repeated starts restart the count instead of
		// stacking.
		handler.removeCallbacks(fire);
		alive = true;
		// Converts seconds to milliseconds as a long: the default 10 gives 10000 ms. setTimeOut
		// only affects later starts.
		handler.postDelayed(fire, timeOut * 1000L);
	}

	public synchronized void stopTime() {
		handler.removeCallbacks(fire);
		alive = false;
	}

	public boolean isAlive() {
		return alive;
	}

	public void setTimeOut(int seconds) {
		timeOut = seconds;
	}

	public void setTimeOutCallBack(TimeOutCallBack timeOutCallBack) {
		this.timeOutCallBack = timeOutCallBack;
	}

	public interface TimeOutCallBack {
		void timeOut();
	}
}
