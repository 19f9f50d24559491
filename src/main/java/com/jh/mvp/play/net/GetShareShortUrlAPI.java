/*
 * Requests a story's share short link from story/shorturl, with the story id Uri-encoded in the
 * query, and reads the url field of the reply through ShortUrlResponse.
 */
package com.jh.mvp.play.net;

import android.net.Uri;

import com.jh.mvp.common.net.BaseAPI;
import com.jh.mvp.common.net.BasicResponse;

/**
 * 取故事的分享短链接
 */
public class GetShareShortUrlAPI extends BaseAPI {

	private final String storyId;

	public GetShareShortUrlAPI(String storyId) {
		this.storyId = storyId;
	}

	@Override
	public String getRelativeUrl() {
		return "story/shorturl?storyId=" + Uri.encode(storyId);
	}

	@Override
	public Class<? extends BasicResponse> getResponseClass() {
		return ShortUrlResponse.class;
	}

	public static class ShortUrlResponse extends BasicResponse {

		private String url;

		public String getUrl() {
			return url;
		}
	}
}
