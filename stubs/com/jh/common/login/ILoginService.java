// Stand-in for the sign-in service: the signed-in user is the account LoginTask last signed in.
package com.jh.common.login;

import android.content.Context;

import com.jh.mvp.BBStoryApplication;

public abstract class ILoginService {

	private static ILoginService instance;

	public static synchronized ILoginService getIntance() {
		if (instance == null) {
			instance = new ILoginService() {
				@Override
				public String getLoginUserId() {
					return BBStoryApplication.getInst()
							.getSharedPreferences(LoginTask.PREFS, Context.MODE_PRIVATE)
							.getString(LoginTask.KEY_ACCOUNT, null);
				}
			};
		}
		return instance;
	}

	/** 用户 id 即账号名；无人登录时为 null */
	public abstract String getLoginUserId();
}
