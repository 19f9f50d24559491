/*
 * Immutable holder for the text content of one message.
 */
package com.jh.common.messagecenter;

public class JHMessage {
	private final String content;

	public JHMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
