/*
 * Starts and stops a daemon Timer that repeatedly runs the getMsgTask shared by SocketApi.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 约每秒在后台线程运行一次 SocketApi 的 getMsgTask，直到 stopGet
 */
public class GetMsgTask {
	private final Context context;
	private Timer timer;

	GetMsgTask(Context context) {
		this.context = context;
	}

	public synchronized void startGet() {
		// Repeated startGet calls keep the one timer already running; after stopGet, a new timer
		// can be started.
		if (timer != null) {
			return;
		}
		final BaseTask task = SocketApi.getInstance(context).getMsgTask;
		timer = new Timer("getMsg", true);
		// Fixed-delay schedule: the first run is immediate and each later run starts 1000 ms after
		// the previous one ends. The daemon thread does not keep the process alive.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// A JHException is only logged, so polling continues.
					task.doTask();
				} catch (JHException e) {
					e.printStackTrace();
				}
			}
		}, 0, 1000);
	}

	public synchronized void stopGet() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
