/*
 * Turns file names from the story service into full URLs under the story address. Empty values and
 * values already starting with "http" pass through unchanged. Both thumbnail variants return
 * exactly what getOriginalFileUrl returns.
 */
package com.jh.mvp.common.utils;

import android.text.TextUtils;

import com.jh.common.app.application.AddressConfig;

/**
 * 把故事服务返回的文件名拼成完整地址
 */
public class UrlHelpers {

	public enum FileServicerType {
		pub, mvp
	}

	/** 文件服务按原图返回，宽高不参与地址 */
	public static String getThumbImageUrl(String url, int width, int height, FileServicerType type) {
		return getOriginalFileUrl(url, type);
	}

	public static String getThumbImageUrl(String url, FileServicerType type) {
		return getOriginalFileUrl(url, type);
	}

	public static String getOriginalFileUrl(String url, FileServicerType type) {
		if (TextUtils.isEmpty(url) || url.startsWith("http")) {
			return url;
		}
		// Example: "a.mp3" with mvp becomes the story address plus "files/a.mp3"; with pub it
		// becomes the address plus "pub/a.mp3".
		return AddressConfig.getInstance().getStoryAddress()
				+ (type == FileServicerType.pub ? "pub/" : "files/") + url;
	}
}
