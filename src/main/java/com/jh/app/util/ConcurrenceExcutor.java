/*
 * Runs BaseTask objects on a shared pool of three threads and reports each outcome on the main
 * thread. A task that is already queued or running is skipped. The tasks list, guarded by its own
 * lock, is the only record of pending work. A task leaves that list as soon as doTask ends, before
 * success or fail is delivered, so the same task can be submitted again while its callback is
 * still pending.
 */
package com.jh.app.util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.os.Handler;
import android.os.Looper;

public class ConcurrenceExcutor {

	private static ConcurrenceExcutor instance;

	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	// 已排队或正在执行的任务
	private final List<BaseTask> tasks = new ArrayList<BaseTask>();

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			instance = new ConcurrenceExcutor();
		}
		return instance;
	}

	public void executeTaskIfNotExist(final BaseTask task) {
		synchronized (tasks) {
			// contains uses equals, so a task that overrides equals blocks any distinct task equal
			// to it.
			if (tasks.contains(task)) {
				return;
			}
			tasks.add(task);
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Exception error = null;
				try {
					task.doTask();
				} catch (Exception e) {
					error = e;
				}
				synchronized (tasks) {
					tasks.remove(task);
				}
				final Exception result = error;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result == null) {
							task.success();
						} else {
							task.fail(result.getMessage());
						}
					}
				});
			}
		});
	}
}
