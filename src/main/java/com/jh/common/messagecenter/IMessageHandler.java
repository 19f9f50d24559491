/*
 * Single-method hook keyed by a long packet id.
 */
package com.jh.common.messagecenter;

/**
 * 接收没有内置处理的消息包；在接收线程上调用，包在返回后即被销毁
 */
public interface IMessageHandler {
	void handleMessage(long packetId);
}
