/*
 * Holds a user's nickname, set once in the constructor and read back by its getter.
 */
package com.jh.mvp.more.entity;

public class UserInfo {

	private String mNickName;

	public UserInfo(String nickName) {
		mNickName = nickName;
	}

	public String getmNickName() {
		return mNickName;
	}
}
