/*
 * A holder that is filled through setters and serialized whole into the share request body. Only
 * the story id is read back, by CollectShareInfoTask for its callback.
 */
package com.jh.mvp.play.entity;

/** 一次分享的记录，按 JSON 上报给故事服务 */
public class ShareInfoDTO {
	private String description;
	private String link;
	private String storyId;
	private int way;
	private String appId;

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setStoryId(String storyId) {
		this.storyId = storyId;
	}

	public String getStoryId() {
		return storyId;
	}

	public void setWay(int way) {
		this.way = way;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
