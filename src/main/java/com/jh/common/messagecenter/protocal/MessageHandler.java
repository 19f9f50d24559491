/*
 * Base message handler; subclasses call super.process and then act on the resulting messages.
 */
package com.jh.common.messagecenter.protocal;

import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;

import java.util.List;

/**
 * 把一个包的 msgid 列表和消息列表转成 MessagePacket：每条消息的内容是其列表的第一项
 */
public class MessageHandler {
	/**
	 * Set through setPacketId before process is called; subclasses read it.
	 */
	protected long packetId;

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	public MessagePacket process(List<String> msgids, List<List> msgs, String appId, String msgType) {
		MessagePacket packet = new MessagePacket();
		if (msgs != null) {
			for (List msg : msgs) {
				if (msg != null && !msg.isEmpty()) {
					// Null or empty entries are skipped, so [["hi", 1], [], null] yields one
					// message, "hi". A null first item becomes the text "null".
					packet.getMessages().add(new JHMessage(String.valueOf(msg.get(0))));
				}
			}
		}
		return packet;
	}
}
