/*
 * Reads message-receiving settings from the private mes_receive_control preferences; each
 * getInstance call creates a new wrapper.
 */
package com.jh.common.messagecenter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * 消息接收设置：是否接收意见反馈消息，通知时段（整点，未设置时全天）
 */
public class MesReceiveControlPre {
	private final SharedPreferences sp;

	private MesReceiveControlPre(Context context) {
		sp = context.getSharedPreferences("mes_receive_control", Context.MODE_PRIVATE);
	}

	public static MesReceiveControlPre getInstance(Context context) {
		return new MesReceiveControlPre(context);
	}

	public boolean isFeedbackMessageEnable() {
		return sp.getBoolean("feedback_enable", true);
	}

	public boolean isInNotificationTime() {
		int start = sp.getInt("notify_start_hour", 0), end = sp.getInt("notify_end_hour", 24);
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// The window may wrap past midnight: start 22 and end 6 accept hours 23 and 3 but reject
		// 12. The defaults, 0 to 24, accept every hour, while equal start and end accept none.
		return start <= end ? hour >= start && hour < end : hour >= start || hour < end;
	}
}
