package com.jh.mvp.common.net;

/**
 * 故事服务的一个接口：相对地址、请求体和应答类型
 */
public abstract class BaseAPI {

	BBStoryHttpResponseHandler handler;

	/** 路径加查询串，不以 / 开头，参数值已编码 */
	public abstract String getRelativeUrl();

	/** null 为 GET，否则以此 JSON 为体 POST */
	public String getPostBody() {
		return null;
	}

	public abstract Class<? extends BasicResponse> getResponseClass();
}
