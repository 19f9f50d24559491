/*
 * Gson-mapped feedback reply whose JSON keys are Id and SubDate; the date is kept as a raw string.
 */
package com.jh.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 意见反馈回复消息（User_Feedback）
 */
public class FeedbackMessageDTO {
	@SerializedName("Id")
	private String id;
	@SerializedName("SubDate")
	private String subDate;

	public String getId() {
		return id;
	}

	public String getsubDate() {
		return subDate;
	}
}
