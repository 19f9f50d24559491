// Stand-in for the sign-in service's user context.
package com.jh.common.bean;

import android.text.TextUtils;

import com.jh.common.login.ILoginService;

public class ContextDTO {

	public static boolean contextInit() {
		return !TextUtils.isEmpty(getUserId());
	}

	public static String getUserId() {
		return ILoginService.getIntance().getLoginUserId();
	}
}
