/*
 * Shows each business message as a system notification with a title from resources. When the
 * packet holds at least one message, it then sends the ack and destroys the packet through
 * jni_socket_api, using the packetId held by the base class.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.test.R;
import com.jh.mvp.BBStoryApplication;
import com.jh.socketc.jni_socket_api;

import java.util.List;

/**
 * 业务消息（BUSI_MSG）：以通知显示；有消息时由这里回执并销毁包，没有时 SocketApi 回执
 */
public class BusinessHandler extends MessageHandler {

	@Override
	public MessagePacket process(List<String> msgids, List<List> msgs, String appId, String msgType) {
		// setPacketId must be called for this packet before process, or the ack and destroy below
		// use a stale id.
		MessagePacket packet = super.process(msgids, msgs, appId, msgType);
		Context context = BBStoryApplication.getInst();
		for (JHMessage message : packet.getMessages()) {
			MessageNotification.getInstance().displayNotifyMessage(context, context.getString(R.string.business_message_title), message.getContent());
		}
		if (!packet.getMessages().isEmpty()) {
			jni_socket_api.SendAckPacket(packetId);
			jni_socket_api.DestroyPacket(packetId);
		}
		return packet;
	}
}
