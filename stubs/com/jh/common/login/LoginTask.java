// Stand-in for the sign-in service's login task: signs the account in at once, without a server.
package com.jh.common.login;

import android.content.Context;

public class LoginTask {

	static final String PREFS = "login";
	static final String KEY_ACCOUNT = "account";

	private final Context context;

	public LoginTask(Context context) {
		this.context = context;
	}

	/** 账号存入 SharedPreferences（其内存副本即时生效，并写入磁盘） */
	public void defaultAsyncLogin(String account, String pwd) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCOUNT, account).apply();
	}
}
