// Stand-in for the sign-in service's message bean (User_UpPwd / User_Reg payloads).
package com.jh.common.login.bean;

public class UserMessageDto {

	private String Code;
	private String Account;
	private String Pwd;
	private String Message;
	private String IsRegistered;

	public String getAccount() {
		return Account;
	}

	public String getPwd() {
		return Pwd;
	}

	public String getMessage() {
		return Message;
	}

	public String getIsRegistered() {
		return IsRegistered;
	}
}
