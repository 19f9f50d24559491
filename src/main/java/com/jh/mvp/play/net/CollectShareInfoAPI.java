/*
 * Describes the share-report request: the relative path story/share, a body made by serializing
 * the ShareInfoDTO with GsonUtil, and StoryOperateResponse as the reply type.
 */
package com.jh.mvp.play.net;

import com.jh.mvp.common.net.BaseAPI;
import com.jh.mvp.common.net.BasicResponse;
import com.jh.mvp.common.net.StoryOperateAPI;
import com.jh.mvp.play.entity.ShareInfoDTO;
import com.jh.util.GsonUtil;

/**
 * 上报一次分享，应答带这次之后的分享数
 */
public class CollectShareInfoAPI extends BaseAPI {

	private final ShareInfoDTO shareInfo;

	public CollectShareInfoAPI(ShareInfoDTO shareInfo) {
		this.shareInfo = shareInfo;
	}

	@Override
	public String getRelativeUrl() {
		return "story/share";
	}

	@Override
	public String getPostBody() {
		return GsonUtil.format(shareInfo);
	}

	@Override
	public Class<? extends BasicResponse> getResponseClass() {
		// StoryOperateResponse is reused here, and CollectShareInfoTask reads its count.
		return StoryOperateAPI.StoryOperateResponse.class;
	}
}
