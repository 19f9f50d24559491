/*
 * A serializable bean for one story, filled from the story service's JSON and stored as JSON by
 * StoryDBService. It holds text and media fields, counters, and the logged-in user's praise and
 * collect flags. StoryOperateUtils changes the counters and flags on a live object and saves them
 * back. creatorId has a setter but no getter. categoryPath, listenCount and downloadCount have
 * getters but no setters, so they get their values only when the object is deserialized.
 */
package com.jh.mvp.common.entity;

import java.io.Serializable;

public class StoryExpandDTO implements Serializable {

	private String id;
	private String name;
	private String creatorId;
	private String creatorNickName;
	/** "/Date(ms)/" */
	private String publishTime;
	private String coverUrl;
	private String mediaUrl;
	private String html;
	private String categoryId;
	private String categoryName;
	private String categoryPath;
	/** 0、1 音频，2 图文 */
	private int mediaType;
	private int seconds;
	private int shareCount;
	private int collectCount;
	private int praiseCount;
	private int commentCount;
	private int listenCount;
	private int downloadCount;
	/**
	 * StoryOperateUtils sets this true before a praise request and leaves it true only if the
	 * request succeeds. While it is true, another praise is refused without any request.
	 */
	private boolean hasPraised;
	/**
	 * Collect counterpart of hasPraised, kept by StoryOperateUtils in the same way.
	 */
	private boolean hasCollected;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public String getCreatorNickName() {
		return creatorNickName;
	}

	public void setCreatorNickName(String creatorNickName) {
		this.creatorNickName = creatorNickName;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryPath() {
		return categoryPath;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getSeconds() {
		return seconds;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getPraiseCount() {
		return praiseCount;
	}

	/**
	 * StoryOperateUtils calls this twice: first with the count plus one, then with the server's
	 * count or the reverted value.
	 */
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getListenCount() {
		return listenCount;
	}

	public int getDownloadCount() {
		return downloadCount;
	}

	public boolean isHasPraised() {
		return hasPraised;
	}

	public void setHasPraised(boolean hasPraised) {
		this.hasPraised = hasPraised;
	}

	public boolean isHasCollected() {
		return hasCollected;
	}

	public void setHasCollected(boolean hasCollected) {
		this.hasCollected = hasCollected;
	}
}
