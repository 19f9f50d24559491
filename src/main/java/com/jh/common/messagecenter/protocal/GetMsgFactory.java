/*
 * Makes a new GetMsgTask on each call, and each one has its own timer.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

public class GetMsgFactory {
	public static GetMsgTask getTask(Context context) {
		return new GetMsgTask(context);
	}
}
