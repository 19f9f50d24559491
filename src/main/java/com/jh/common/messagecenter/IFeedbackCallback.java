/*
 * Callback that receives the id and submit date of a feedback reply, together with a Context.
 */
package com.jh.common.messagecenter;

import android.content.Context;

/**
 * 意见反馈有回复
 */
public interface IFeedbackCallback {
	void hasAdvertisement(Context context, String id, String subDate);
}
