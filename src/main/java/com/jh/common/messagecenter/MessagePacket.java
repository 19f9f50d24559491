/*
 * Container for a list of messages; getMessages returns the live list that handlers fill.
 */
package com.jh.common.messagecenter;

import java.util.ArrayList;
import java.util.List;

public class MessagePacket {
	private final List<JHMessage> messages = new ArrayList<JHMessage>();

	public List<JHMessage> getMessages() {
		return messages;
	}
}
