/*
 * Describes the request for one user's store front page; a single response carries the carousel
 * TurnCategoryStoryDTO list and the newest CategoryStoryDTO list.
 */
package com.jh.mvp.category.net;

import android.net.Uri;

import com.jh.mvp.ad.model.TurnCategoryStoryDTO;
import com.jh.mvp.category.entity.CategoryStoryDTO;
import com.jh.mvp.common.net.BaseAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

/**
 * 故事商店首页：轮播和最新故事
 */
public class GetStorePageAPI extends BaseAPI {

	private final String userId;

	public GetStorePageAPI(String userId) {
		this.userId = userId;
	}

	@Override
	public String getRelativeUrl() {
		// The user id is encoded, so spaces or '&' in it cannot break the query.
		return "store/page?userId=" + Uri.encode(userId);
	}

	@Override
	public Class<? extends BasicResponse> getResponseClass() {
		return GetStorePageResponse.class;
	}

	public static class GetStorePageResponse extends BasicResponse {

		private List<TurnCategoryStoryDTO> turnList;
		private List<CategoryStoryDTO> newestList;

		public List<TurnCategoryStoryDTO> getTurnList() {
			return turnList;
		}

		public List<CategoryStoryDTO> getNewestList() {
			return newestList;
		}
	}
}
