/*
 * Holds server addresses that are read once from string resources when the singleton is first
 * requested. The story address can be replaced later, and the change is seen by every caller
 * sharing the instance.
 */
package com.jh.common.app.application;

import com.jh.mvp.BBStoryApplication;
import com.jh.mvp.R;

/** 服务器地址，取自 res/values/settings.xml */
public class AddressConfig {

	private static AddressConfig instance;

	private final String messageAddress;
	private String storyAddress;

	private AddressConfig() {
		// BBStoryApplication.onCreate must have run first, because getInst returns null until
		// then.
		BBStoryApplication app = BBStoryApplication.getInst();
		messageAddress = app.getString(R.string.message_center_host);
		storyAddress = app.getString(R.string.story_service_address);
	}

	public static synchronized AddressConfig getInstance() {
		if (instance == null) {
			instance = new AddressConfig();
		}
		return instance;
	}

	public String getMessageAddress() {
		return messageAddress;
	}

	/** 以 '/' 结尾 */
	public String getStoryAddress() {
		return storyAddress;
	}

	/**
	 * The new value applies to every later getStoryAddress call; pass a value ending in '/' so
	 * that getter still returns one.
	 */
	public void setStoryAddress(String storyAddress) {
		this.storyAddress = storyAddress;
	}
}
