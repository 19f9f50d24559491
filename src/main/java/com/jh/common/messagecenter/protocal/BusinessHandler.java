package com.jh.common.messagecenter.protocal;

/**
 * 业务消息（BUSI_MSG）
 */
public class BusinessHandler extends MessageHandler {
}
