package com.jh.mvp.main.activity;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class BBStoryMainActivity extends Activity {
	/** 已上报浏览的广告，键为 adId + "_" + userId */
	public static Map<String, Boolean> advertiseMap = new HashMap<String, Boolean>();

	public enum ComeFromEnum {
		StoryStoreFragment, MyFragment
	}

	public static void switchContent(Activity activity, String tag) {
	}
}
