/*
 * Declares only the shareResult callback, with success, failure and cancel outcomes.
 */
package com.jh.common.share;

/** 分享组件：持有分享结果回调 */
public class ShareView {

	public interface shareResult {
		void success(String appName);

		void faild();

		void cancle();
	}
}
