// Stand-in for the ad service's click/view reporting: records the ad ids, and a click opens the ad's link.
package com.jh.advertisement.manager;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.jh.advertisement.bean.AdvertiseResponseDTO;

public class AdvertiseOperateManager {

	private static AdvertiseOperateManager instance;

	public final List<String> clicked = new ArrayList<String>();
	public final List<String> browsed = new ArrayList<String>();

	public static synchronized AdvertiseOperateManager getInstance() {
		if (instance == null) {
			instance = new AdvertiseOperateManager();
		}
		return instance;
	}

	public void clickAdvertise(Context context, AdvertiseResponseDTO ad, int type) {
		clicked.add(ad.getADId());
		if (!TextUtils.isEmpty(ad.getLinkUrl())) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLinkUrl()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public void browseAdvertise(Context context, AdvertiseResponseDTO ad, int type) {
		browsed.add(ad.getADId());
	}
}
