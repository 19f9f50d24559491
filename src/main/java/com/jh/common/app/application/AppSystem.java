/*
 * Singleton that supplies the app id from string resources.
 */
package com.jh.common.app.application;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;

public class AppSystem {

	private static AppSystem instance;

	public static synchronized AppSystem getInstance() {
		if (instance == null) {
			instance = new AppSystem();
		}
		return instance;
	}

	public String getAppId() {
		// Reads the resource on every call without caching it, so BBStoryApplication must already
		// be started.
		return BBStoryApplication.getInst().getString(R.string.app_id);
	}
}
