/*
 * Unit of background work for ConcurrenceExcutor; subclasses override doTask and, if needed,
 * success and fail.
 */
package com.jh.app.util;

import com.jh.exception.JHException;

/** 后台任务：doTask 在工作线程执行，success/fail 在主线程回调 */
public abstract class BaseTask {

	public abstract void doTask() throws JHException;

	public void success() {
	}

	public void fail(String errorMessage) {
	}
}
