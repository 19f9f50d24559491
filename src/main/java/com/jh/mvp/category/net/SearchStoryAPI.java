/*
 * Describes the request for stories matching a keyword for a user; the response holds
 * SearchResultStoryDTO items.
 */
package com.jh.mvp.category.net;

import android.net.Uri;

import com.jh.mvp.category.entity.SearchResultStoryDTO;
import com.jh.mvp.common.net.BaseAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

/**
 * 按名称或作者搜索故事
 */
public class SearchStoryAPI extends BaseAPI {

	private final String userId;
	private final String key;

	public SearchStoryAPI(String userId, String key) {
		this.userId = userId;
		this.key = key;
	}

	@Override
	public String getRelativeUrl() {
		// Both values are encoded, so the key "a&b" is sent as a%26b and cannot split into another
		// parameter.
		return "story/search?userId=" + Uri.encode(userId) + "&key=" + Uri.encode(key);
	}

	@Override
	public Class<? extends BasicResponse> getResponseClass() {
		return SearchStoryResponse.class;
	}

	public static class SearchStoryResponse extends BasicResponse {

		private List<SearchResultStoryDTO> storyList;

		public List<SearchResultStoryDTO> getStoryList() {
			return storyList;
		}
	}
}
