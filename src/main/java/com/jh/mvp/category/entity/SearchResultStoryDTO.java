/*
 * Search hit that exposes its counts as strings and its name and author with optional highlighted
 * text.
 */
package com.jh.mvp.category.entity;

import com.jh.mvp.common.entity.StoryExpandDTO;

/**
 * 搜索结果：名称和作者可带高亮的文字
 */
public class SearchResultStoryDTO extends StoryExpandDTO {

	/**
	 * Transient, so Java serialization and Gson's default setup both skip these fields.
	 */
	private transient CharSequence storyNameSpan;
	private transient CharSequence creatorNameSpan;

	public String getLikeStr() {
		// Returns the count as decimal text: 12 praises give "12".
		return String.valueOf(getPraiseCount());
	}

	public String getCollectStr() {
		return String.valueOf(getCollectCount());
	}

	public String getDowloadStr() {
		return String.valueOf(getDownloadCount());
	}

	public String getListenStr() {
		return String.valueOf(getListenCount());
	}

	public CharSequence getStoryNameSpan() {
		// Returns the plain name until a highlight is set.
		return storyNameSpan != null ? storyNameSpan : getName();
	}

	public void setStoryNameSpan(CharSequence storyNameSpan) {
		this.storyNameSpan = storyNameSpan;
	}

	public CharSequence getCreatorNameSpan() {
		return creatorNameSpan != null ? creatorNameSpan : getCreatorNickName();
	}

	public void setCreatorNameSpan(CharSequence creatorNameSpan) {
		this.creatorNameSpan = creatorNameSpan;
	}
}
