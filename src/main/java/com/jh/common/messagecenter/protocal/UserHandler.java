/*
 * Acts on user-account messages once the base MessageHandler has turned the ids and payloads into
 * a MessagePacket, with each message's JSON "Code" choosing the action. Password-reset and
 * registration notices show a toast, start a login with the account and password from the message,
 * and post a notification. Feedback notices go to the registered IFeedbackCallback when the
 * receive-control settings allow it. The packet is returned as the base class built it.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseToastV;
import com.jh.common.bean.FeedbackMessageDTO;
import com.jh.common.login.LoginTask;
import com.jh.common.login.bean.UserMessageDto;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.notification.MessageNotification;
import com.jh.common.test.R;
import com.jh.util.GsonUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHandler extends MessageHandler {

	private Context context;
	private IFeedbackCallback feedbackCallback; // 反馈的回调


	public UserHandler(Context context) {
		this.context = context;
	}

	@Override
	public MessagePacket process(List<String> msgids, List<List> msgs, String appId, String msgType) {
		MessagePacket packet = super.process(msgids, msgs, appId, msgType);
		// One LoginTask serves every message in the packet.
		LoginTask loginTask = new LoginTask(context);
		if(packet != null && packet.getMessages() != null && packet.getMessages().size() > 0){
			for (JHMessage message : packet.getMessages()) {
				try {
					// Content that is not JSON or has no "Code" key throws JSONException, which
					// skips only that message.
					JSONObject jobj = new JSONObject(message.getContent());
					String code = jobj.getString("Code");
					if(!TextUtils.isEmpty(code)){
						if(code.equalsIgnoreCase("User_UpPwd")){
							UserMessageDto userMessage = GsonUtil.parseMessage(message.getContent(),UserMessageDto.class);
							String title = context.getString(R.string.password_findback);
							BaseToastV.getInstance(context).showToastLong(context.getString(R.string.password_reset_success));
							loginTask.defaultAsyncLogin(userMessage.getAccount(), userMessage.getPwd());
							MessageNotification.getInstance().displayNotifyMessage(context,title,userMessage.getMessage());
						}else if(code.equalsIgnoreCase("User_Reg")){
							UserMessageDto userMessage = GsonUtil.parseMessage(message.getContent(),UserMessageDto.class);
							String title = context.getString(R.string.account_register);
							// IsRegistered "1" shows the register_reset toast and any other
							// non-empty value the success toast. An empty value shows no toast,
							// but the login and notification still happen.
							if(!TextUtils.isEmpty(userMessage.getIsRegistered())){
								if(userMessage.getIsRegistered().equalsIgnoreCase("1")){
									BaseToastV.getInstance(context).showToastLong(context.getString(R.string.register_reset));
								}else{
									BaseToastV.getInstance(context).showToastLong(context.getString(R.string.register_success));
								}
							}
							loginTask.defaultAsyncLogin(userMessage.getAccount(), userMessage.getPwd());
							MessageNotification.getInstance().displayNotifyMessage(context,title,userMessage.getMessage());
						}else if(code.equalsIgnoreCase("User_Feedback")){
							Log.i("JHMVPStart","已经加入已经反馈的处理了");
                          // Delivered only when feedback messages are enabled, the current time
                          // falls within the notification window, a callback is set and the
                          // content parses.
                          if(MesReceiveControlPre.getInstance(context).isFeedbackMessageEnable()&&MesReceiveControlPre.getInstance(context).isInNotificationTime()) {
							  Log.i("JHMVPStart","意见反馈的权限是够的");
							  if(feedbackCallback != null) {
								  Log.i("JHMVPStart","意见反馈的处理方法也是可以用的");
								  FeedbackMessageDTO feedbackMessageDTO = GsonUtil.parseMessage(message.getContent(), FeedbackMessageDTO.class);
								  if(feedbackMessageDTO != null) {
									  Log.i("JHMVPStart","意见反馈是有实质内敛的");
									  feedbackCallback.hasAdvertisement(context.getApplicationContext(),
											  feedbackMessageDTO.getId(), feedbackMessageDTO.getsubDate());
								  }
							  }
						  }


						}
					}


					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return packet;
	}

	/**
	 * Set through SocketApi.setFeedBackCallBack; null turns off feedback delivery.
	 */
	public void setFeedbackCallback(IFeedbackCallback feedbackCallback) {
		this.feedbackCallback = feedbackCallback;
	}
}
