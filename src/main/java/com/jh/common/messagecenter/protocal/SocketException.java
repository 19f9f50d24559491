/*
 * Unchecked exception that carries only a message.
 */
package com.jh.common.messagecenter.protocal;

/**
 * 建包或发送失败
 */
public class SocketException extends RuntimeException {
	public SocketException(String message) {
		super(message);
	}
}
