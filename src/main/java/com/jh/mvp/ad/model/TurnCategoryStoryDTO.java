/*
 * Carousel story DTO; getAd returns its attached advertisement, or null when the item has none.
 */
package com.jh.mvp.ad.model;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.mvp.common.entity.StoryExpandDTO;

/**
 * 轮播图中的一项：一个故事，可带一条广告
 */
public class TurnCategoryStoryDTO extends StoryExpandDTO {

	private AdvertiseResponseDTO ad;

	public AdvertiseResponseDTO getAd() {
		return ad;
	}
}
