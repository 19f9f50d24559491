// Stand-in for the ad service's ad bean (one ad as the story service sends it).
package com.jh.advertisement.bean;

import java.io.Serializable;

public class AdvertiseResponseDTO implements Serializable {

	private String ADId;
	private String imageUrl;
	private String content;
	private String linkUrl;

	public AdvertiseResponseDTO() {
	}

	public String getADId() {
		return ADId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getContent() {
		return content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
