/*
 * Shows each upgrade message as a system notification, with a title from resources and the Context
 * given at construction.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.test.R;

import java.util.List;

/**
 * 升级消息（UP_MSG）：以通知显示
 */
public class UpdateHandler extends MessageHandler {
	private final Context context;

	public UpdateHandler(Context context) {
		this.context = context;
	}

	@Override
	public MessagePacket process(List<String> msgids, List<List> msgs, String appId, String msgType) {
		// Parsing is done by the base class, and an empty packet posts nothing. Unlike
		// BusinessHandler, this handler neither acks nor destroys the packet.
		MessagePacket packet = super.process(msgids, msgs, appId, msgType);
		for (JHMessage message : packet.getMessages()) {
			MessageNotification.getInstance().displayNotifyMessage(context, context.getString(R.string.update_message_title), message.getContent());
		}
		return packet;
	}
}
