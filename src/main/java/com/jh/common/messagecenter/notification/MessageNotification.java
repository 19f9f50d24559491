/*
 * Posts each message-center message as its own system notification, which opens the app's launcher
 * screen when tapped. A single synchronized instance hands out increasing notification ids, so new
 * notifications stack instead of replacing earlier ones.
 */
package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jh.common.test.R;

public class MessageNotification {
	private static final String CHANNEL = "message_center";
	private static MessageNotification instance;
	private int lastId;

	public static synchronized MessageNotification getInstance() {
		if (instance == null) {
			instance = new MessageNotification();
		}
		return instance;
	}

	public synchronized void displayNotifyMessage(Context context, String title, String message) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist only from API 26; creating a channel that already exists with the same id
		// changes nothing.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.message_channel_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// 点击打开应用
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(message)
				.setAutoCancel(true).setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		// The pre-increment makes the first id 1. Ids are not persisted, so after a process
		// restart they begin again at 1 and can replace an older notification that has the same
		// id.
		nm.notify(++lastId, builder.build());
	}
}
