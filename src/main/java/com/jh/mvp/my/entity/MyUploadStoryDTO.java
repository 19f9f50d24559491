/*
 * Extends MyStory with the local-only fields of a story the user made: local audio and cover
 * paths, media file name, script url and status. MySpeakStorysDBService reads it back from the
 * stored JSON.
 */
package com.jh.mvp.my.entity;

import com.jh.mvp.common.entity.MyStory;

/**
 * 用户自己新建（录音或图文）、尚未上传的故事
 */
public class MyUploadStoryDTO extends MyStory {

	private String toldID;
	private String mediaFileName;
	private String toldLocalAdudioUrl;
	/**
	 * Local cover path; ImageTextPicAdapter falls back to it when the story has no cover address
	 * and no cached thumbnail.
	 */
	private String toldLocalHealUrl;
	private String scriptUrl;
	private int status;

	public void setToldID(String toldID) {
		this.toldID = toldID;
	}

	public void setMediaFileName(String mediaFileName) {
		this.mediaFileName = mediaFileName;
	}

	public String getToldLocalAdudioUrl() {
		return toldLocalAdudioUrl;
	}

	public void setToldLocalAdudioUrl(String toldLocalAdudioUrl) {
		this.toldLocalAdudioUrl = toldLocalAdudioUrl;
	}

	public String getToldLocalHealUrl() {
		return toldLocalHealUrl;
	}

	public void setToldLocalHealUrl(String toldLocalHealUrl) {
		this.toldLocalHealUrl = toldLocalHealUrl;
	}

	public void setScriptUrl(String scriptUrl) {
		this.scriptUrl = scriptUrl;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
