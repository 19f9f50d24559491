/*
 * Application entry point that publishes itself as a static instance and starts a default login on
 * first launch; other code reaches shared services through it.
 */
package com.jh.mvp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginTask;
import com.jh.mvp.more.entity.UserInfo;
import com.jh.mvp.play.player.PlayController;

public class BBStoryApplication extends Application {

	private static BBStoryApplication sInst;

	public static BBStoryApplication getInst() {
		return sInst;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the login starts, so code run during login and every later getInst call see
		// the instance; getInst returns null before onCreate.
		sInst = this;
		// 首次启动时登录设置中的默认账号
		if (!ContextDTO.contextInit()) {
			// Logs in with the default account from resources and an empty password.
			new LoginTask(this).defaultAsyncLogin(getString(R.string.login_account), "");
		}
	}

	public SharedPreferences getSharedPre() {
		return getSharedPreferences("bbstory", Context.MODE_PRIVATE);
	}

	public String getLoginUserId() {
		return ILoginService.getIntance().getLoginUserId();
	}

	public UserInfo getUserInfo() {
		// Builds a new UserInfo for the current user id on every call.
		return new UserInfo(getLoginUserId());
	}

	public PlayController getPlayController() {
		return PlayController.getInstance();
	}
}
