/*
 * Maps a URL to a file path under the app cache directory, with one subfolder per FileEnum kind.
 * The subfolder is created, if needed, on every call.
 */
package com.jh.common.cache;

import java.io.File;

import android.content.Context;

/** 缓存文件：应用缓存目录下按类型分目录，文件名由 url 得出 */
public class FileCache {

	public enum FileEnum {
		IMAGE, AUDIO
	}

	private final File cacheDir;

	private FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	public static FileCache getInstance(Context context) {
		return new FileCache(context);
	}

	public String getLocalFileAbsoluteName(String url, FileEnum kind) {
		File dir = new File(cacheDir, kind.name());
		dir.mkdirs();
		// The file name is the hex of url.hashCode: a hash of -1 gives "ffffffff". URLs with equal
		// hashCodes share a path, and a null url throws.
		return new File(dir, Integer.toHexString(url.hashCode())).getAbsolutePath();
	}
}
