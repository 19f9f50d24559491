/*
 * Callbacks for one DownloadService download: progress, total size and the final result.
 */
package com.jh.common.download;

/** 下载回调，均在主线程调用 */
public interface DownloadListener {

	void setDownloadedSize(float downloadedSize);

	void setDownAllSize(float downLoadAllSize);

	void success(String srcUrl, String saveLocation);

	void failed(String srcUrl, Exception exception);
}
