/*
 * Describes the request for one app's category tree: a relative URL and the response class to
 * parse into.
 */
package com.jh.mvp.category.net;

import android.net.Uri;

import com.jh.mvp.category.entity.CategoryTreeDTO;
import com.jh.mvp.common.net.BaseAPI;
import com.jh.mvp.common.net.BasicResponse;

import java.util.List;

/**
 * 取应用的分类树
 */
public class GetCategoryTreeListAPI extends BaseAPI {

	private final String appId;

	/** 第二个参数故事服务不用 */
	public GetCategoryTreeListAPI(String appId, boolean withChildren) {
		this.appId = appId;
	}

	@Override
	public String getRelativeUrl() {
		// Uri.encode escapes the id, so "a b" becomes "a%20b"; the URL has no leading slash.
		return "category/tree?appId=" + Uri.encode(appId);
	}

	@Override
	public Class<? extends BasicResponse> getResponseClass() {
		return GetCategoryTreeListResponse.class;
	}

	public static class GetCategoryTreeListResponse extends BasicResponse {

		private List<CategoryTreeDTO> categoryTreeList;

		public List<CategoryTreeDTO> getCategoryTreeList() {
			return categoryTreeList;
		}
	}
}
