/*
 * Wraps a native socket library as a single shared object that connects to the message center,
 * polls for incoming packets and routes each one to a handler. initSocket registers the user and
 * app with the native layer once, guarded by hasInit. openSocket and add start the polling task
 * from GetMsgFactory, and remove stops it when no handlers remain. Each polling run sends
 * heartbeats and calls getMsg until the queue is empty; getMsg reads packet fields, dispatches on
 * xns/cmd and msgtype, then acks and destroys the packet. The current app and user ids are also
 * kept in SharedPreferences and can be read back.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.IFeedbackCallback;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.IOnLineCallback;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.common.messagecenter.util.CountDownUtil;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.socketc.jni_socket_api;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SocketApi {

	/**
	 * Read only when initSocket calls InitSocketEnv, so setMessageCenterPort affects only
	 * connections initialised after it is called.
	 */
	static private int messageCenterPort = 4888;

	/**
	 * Resolved once, when the singleton is built; later changes to the AddressConfig address are
	 * not picked up.
	 */
	private final String messageCenterIp = AddressConfig.getInstance().getMessageAddress();
	/**
	 * Set only after InitSocketEnv runs with non-empty ids. closeSocket and the default
	 * RepeateLogin callback clear it so the next initSocket reconnects.
	 */
	private boolean hasInit = false;
	private String appId;
	private String userId;
	/**
	 * Fallback receivers: getMsg passes a packet id to each of these only when its msgtype matches
	 * none of the known kinds.
	 */
	private ArrayList<IMessageHandler> handlers = new ArrayList<IMessageHandler>();
	private Context context;
	private boolean startAlarm = false;
	/**
	 * Zero means no heartbeat has been sent yet, so the first run of the task sends one at once.
	 */
	private long preHeartTime = 0;
	private long currentHeartTime = 0;

	/**
	 * 轮询任务：每隔60秒发送一次心跳，并读取所有待处理的消息包
	 */
	protected BaseTask getMsgTask = new BaseTask() {
		@Override
		public void doTask() throws JHException {
			try {
				if (preHeartTime == 0) {
					jni_socket_api.SendHeartBeat();
					preHeartTime = System.currentTimeMillis();
				}
				currentHeartTime = System.currentTimeMillis();
				// Example: heartbeat sent at t=0; a run at 59,000 ms sends none, and a run at
				// 60,000 ms sends one and moves preHeartTime to 60,000.
				if (currentHeartTime - preHeartTime >= 60000) {
					jni_socket_api.SendHeartBeat();
					preHeartTime = currentHeartTime;
				}
				boolean hasMoreMessage;
				// Drains the queue: getMsg returns true after handling a packet and false once
				// GetPacket yields 0, so one run reads every pending packet.
				do {
					hasMoreMessage = getMsg();
				} while (hasMoreMessage);
			} catch (Exception e) {
				// Any exception ends this run after printing its stack trace, so packets still
				// queued are not read in this run.
				e.printStackTrace();
			}
		}
	};

	private GetMsgTask getMsgs;
	private UserHandler userHandler;
	private UpdateHandler updateHandler;// 更新
	private OnLineHandler onLineHandler;// 在线人数
	private ContactHandler contactHandler;
	private ContactReqHandler contactReqHandler;
	private BusinessHandler busHandler = new BusinessHandler();// 业务

	public static void setMessageCenterPort(int port) {
		messageCenterPort = port;
	}

	/**
	 * Calling openSocket on every add is cheap once connected, because initSocket does nothing
	 * while hasInit is true; null and duplicate handlers are ignored.
	 */
	public void add(IMessageHandler iMessageHandler) {

		openSocket();

		if (iMessageHandler != null && !handlers.contains(iMessageHandler)) {
			handlers.add(iMessageHandler);
		}
	}

	/**
	 * 打开sokcet
	 */
	public void openSocket() {
		String appid = AppSystem.getInstance().getAppId();
		// With no logged-in user getUserId returns null, initSocket skips connecting, and polling
		// starts anyway.
		initSocket(appid, getUserId());
		startReceive();
	}

	/**
	 * 登录成功获取用户信息
	 */
	private String getUserId() {
		if (ContextDTO.contextInit()) {
			return ContextDTO.getUserId();
		}
		return null;
	}

	public void remove(IMessageHandler iMessageHandler) {
		if (iMessageHandler != null) {
			handlers.remove(iMessageHandler);
		}
		// Polling stops when the last handler goes, even though the socket stays open; removing
		// from an already empty list also stops it.
		if (handlers.size() == 0) {
			stopReceive();
		}
	}

	/**
	 * Double-checked under the class lock so concurrent callers initialise the native environment
	 * once. An empty appId or userId leaves hasInit false, so a later call can retry.
	 */
	public void initSocket(String appId, String userId) throws SocketException {
		if (!hasInit ) {
			synchronized (SocketApi.class) {
				if (!hasInit&&!TextUtils.isEmpty(appId)&&!TextUtils.isEmpty(userId)) {
					jni_socket_api.InitSocketEnv(messageCenterIp, messageCenterPort, userId, appId);
					this.appId = appId;
					this.userId = userId;
					hasInit = true;
				}
			}
		}
	}

	/**
	 * Lazily created; the first Context passed wins, and only its application context is stored in
	 * this.context.
	 */
	private static SocketApi instance = null;

	public static SocketApi getInstance(Context context) {
		if (instance == null) {
			synchronized (SocketApi.class) {
				if (instance == null) {
					instance = new SocketApi(context);
				}
			}
		}
		return instance;
	}

	private SocketApi(Context context) {
		this.context = context.getApplicationContext();
		// The handlers get the Context exactly as passed, not the application context kept above.
		getMsgs = GetMsgFactory.getTask(context);
		userHandler = new UserHandler(context);
		updateHandler = new UpdateHandler(context);
		onLineHandler = new OnLineHandler(context);
		contactHandler = new ContactHandler(context);
		contactReqHandler = new ContactReqHandler(context);
		logUtil = LogUtil.newInstance(context, "message");
		countDownUtil = CountDownUtil.getInstance();
	}

	/**
	 * New ids are saved first in either case. When already connected, the registered app is
	 * swapped on the live socket: RemoveApp for the old pair, then AddApp for the new pair, each
	 * only if both ids are non-empty. When not connected, a fresh initSocket is tried instead.
	 */
	public void changeUser(String appId, String userId) {
		saveAppIdSF(appId);
		saveUserIdSF(userId);

		if (hasInit) {
			if (!TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.userId)) {
				jni_socket_api.RemoveApp(this.userId, this.appId);
			}
			this.appId = appId;
			this.userId = userId;
			if (!TextUtils.isEmpty(this.appId) && !TextUtils.isEmpty(this.userId)) {
				jni_socket_api.AddApp(this.userId, this.appId);
			}
		} else {
			initSocket(appId, userId);
		}

	}

	/**
	 * Clears hasInit so the next initSocket reconnects; the appId and userId fields are kept.
	 */
	public void closeSocket(IMessageHandler iMessageHandler) {
		remove(iMessageHandler);
		jni_socket_api.RemoveApp(userId, appId);
		try {
			jni_socket_api.CloseSocket();
		} catch (Exception e) {
			e.printStackTrace();
		}
		hasInit = false;
	}

	/**
	 * Unregisters the app but leaves the socket open and hasInit true, so a later changeUser
	 * registers the next user through AddApp rather than reinitialising.
	 */
	public void logoutUser() {
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(userId)) {
			jni_socket_api.RemoveApp(userId, appId);
		}
		appId = "";
		userId = "";
		saveAppIdSF("");
		saveUserIdSF("");
	}

	public void sendReceivePacket(long packetId) {
		jni_socket_api.SendAckPacket(packetId);
	}

	/**
	 * Builds a chat packet by setting named fields on a native packet handle. A CreatePacket
	 * result of 0 and a SendPacket result of 0 both mean failure.
	 */
	public void sendMessage(String senderId, String content, String receiverId, String appId, String guid) throws SocketException {
		initSocket(appId, senderId);

		long packetID = jni_socket_api.CreatePacket();
		if (packetID == 0) throw new SocketException(context.getString(R.string.build_send_pakage_fail));
		jni_socket_api.SetCommand(packetID, "xns", "XNS_CHAT_MSG");
		jni_socket_api.SetCommand(packetID, "cmd", "SEND_MSG");
		jni_socket_api.SetCommand(packetID, "fromuid", senderId);
		jni_socket_api.SetCommand(packetID, "touid", receiverId);
		jni_socket_api.SetCommand(packetID, "appid", appId);
		jni_socket_api.SetCommand(packetID, "msgid", guid);
		try {
			// The body alone goes as GBK bytes through a separate native call. If GBK is
			// unavailable, the msg field stays unset and the packet is still sent.
			jni_socket_api.SetCommand_GBK(packetID, "msg", content.getBytes("gbk"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (jni_socket_api.SendPacket(packetID) == 0) {
			throw new SocketException(context.getString(R.string.send_message_fail));
		}
	}
	
	private CountDownUtil countDownUtil;
	
	/**
	 * 获取聊天室的人数 
	 */
	public void GetOnLineNumberOfPeople(String senderId, String appId) throws SocketException {
		initSocket(appId, senderId);
		long packetID = jni_socket_api.CreatePacket();
		if (packetID == 0)
			throw new SocketException(context.getString(R.string.build_send_pakage_fail));
		// The timer starts only once the packet exists. It is stopped on send failure here, or
		// when getMsg receives a GET_ONLINE_USER reply.
		countDownUtil.startTime();
		jni_socket_api.SetCommand(packetID, "xns", "XNS_CHAT_MSG");
		jni_socket_api.SetCommand(packetID, "cmd", "GET_ONLINE_USER");
		jni_socket_api.SetCommand(packetID, "fromuid", senderId);
		jni_socket_api.SetCommand(packetID, "touid", "0");
		jni_socket_api.SetCommand(packetID, "appid", appId);

		if (jni_socket_api.SendPacket(packetID) == 0) {
			countDownUtil.stopTime();
			throw new SocketException(context.getString(R.string.send_message_fail));
		}
	}

	public void startReceive() {
		getMsgs.startGet();
	}

	public void stopReceive() {
		getMsgs.stopGet();
	}

	/**
	 * 设置了 沟通回调
	 */
	public void setContactCallBack(ContactHandler.ContactCallBack contactCallBack) {
		if (contactHandler != null) {
			contactHandler.setCallBack(contactCallBack);
		}
	}

	/**
	 * 设置了 沟通请求回调
	 */
	public void setContactReqCallBack(ContactReqHandler.ContactReqCallBack CallBack) {
		if (contactReqHandler != null) {
			contactReqHandler.setCallBack(CallBack);
		}
	}

	/**
	 * 设置了 意见反馈回调
	 */
	public void setFeedBackCallBack(IFeedbackCallback callback) {
		Log.i("JHMVPStart", "已经反馈的处理方法设置了吗");
		if (userHandler != null) {
			userHandler.setFeedbackCallback(callback);
		}
	}

	/**
	 * 设置了 在线人数回调和超时回调
	 */
	public void setIOnLineCallbackAndTimeOutCallBack(IOnLineCallback iOnLineCallback, CountDownUtil.TimeOutCallBack outCallBack, int timeout) {
		// Each argument is applied only when non-null, so passing null keeps the earlier callback;
		// the timeout is set only together with a non-null outCallBack.
		if (iOnLineCallback != null) {
			onLineHandler.setIOnLineCallback(iOnLineCallback);
		}
		if (outCallBack != null && countDownUtil != null) {
			countDownUtil.setTimeOutCallBack(outCallBack);
			countDownUtil.setTimeOut(timeout);

		}
	}
	
	/**
	 * 默认是10秒后 接口请求超时 
	  */
	public void setIOnLineCallbackAndTimeOutCallBack(IOnLineCallback iOnLineCallback, CountDownUtil.TimeOutCallBack outCallBack) {
		setIOnLineCallbackAndTimeOutCallBack(iOnLineCallback, outCallBack, 10);
	}
	
	/**
	 * 设置 超时跳出时间
	 */
	public void setTimeOut(int timeout) {
		if (countDownUtil != null) {
			countDownUtil.setTimeOut(timeout);
		}
	}
	

	private LogUtil logUtil;

	/**
	 * Runs on every getMsg call, including polls that find no packet, writing the current ids to
	 * the "message" log.
	 */
	private void log() {
		if (!TextUtils.isEmpty(appId)) {
			logUtil.warn("appId", appId);
		}
		if (!TextUtils.isEmpty(userId)) {
			logUtil.warn("userId", userId);
		}
	}

	/**
	 * 登录冲突回调
	 */
	private RepeateLogin callBack = new RepeateLogin() {

		@Override
		public void callBack() {
			// Default reaction to a login conflict: close the socket, allow re-initialisation and
			// stop polling. setCallBack replaces this behaviour entirely.
			jni_socket_api.CloseSocket();
			hasInit = false;
			stopReceive();
		}
	};

	public void setCallBack(RepeateLogin callBack) {
		this.callBack = callBack;
	}

	/**
	 * 重复登录的回调
	 */
	public interface RepeateLogin {
		void callBack();
	}

	/**
	 * 读取一个消息包，根据包的类型交给不同的Handler处理，并按需发送回执、销毁包
	 * 
	 * @return 是否还有更多消息需要读取
	 */

	private boolean getMsg() {
		// GetPacket returns 0 when nothing is queued, which ends the drain loop.
		long packId = jni_socket_api.GetPacket();
		log();
		if (packId != 0) {
			try {
				Log.i("JHMVPStart", "开始去找数据了");
				String sXns = jni_socket_api.GetCommand(packId, "xns");
				String sCmd = jni_socket_api.GetCommand(packId, "cmd");
				String ret = jni_socket_api.GetCommand(packId, "ret");
				String reback = jni_socket_api.GetCommand(packId, "reback");
				// A router registration reply with ret 2 triggers the login-conflict callback, and
				// the rest of the packet is still processed afterwards.
				if ("XNS_ROUTER".equalsIgnoreCase(sXns) && "REGISTER_CLIENT".equalsIgnoreCase(sCmd) && ret.equalsIgnoreCase("2")) {
					callBack.callBack();
				}

				String msgIdsString = null, sData = null;
				String msgType = jni_socket_api.GetCommand(packId, "msgtype");
				String appId = jni_socket_api.GetCommand(packId, "appid");
				msgIdsString = jni_socket_api.GetCommand(packId, "msgid");

				// These three checks are independent ifs, not else-ifs, and a matching packet
				// still reaches the msgid branch below.
				if (isOnLine(sXns, sCmd)) {
					Log.i("JHMVPStart", "有在线人数的数据");
					busHandler.setPacketId(packId);
					String userids =  jni_socket_api.GetCommand(packId, "userids");
					onLineHandler.process(appId,ret,userids);
					// A reply arriving cancels the request timer started in
					// GetOnLineNumberOfPeople.
					if (countDownUtil!=null&&countDownUtil.isAlive()) {
						countDownUtil.stopTime();
					}
				}
				if (isContact(sXns, sCmd)) {
					Log.i("JHMVPStart", "有沟通的数据");
					busHandler.setPacketId(packId);
					// 发送的消息内容
					String content = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
					
					String touid = jni_socket_api.GetCommand(packId, "touid");
					String sendtime = jni_socket_api.GetCommand(packId, "sendtime");

					contactHandler.process(content, touid, sendtime);
				}

				if (isContactReq(sXns, sCmd)) {
					Log.i("JHMVPStart", "有沟通请求的数据");
					busHandler.setPacketId(packId);
					String guid = jni_socket_api.GetCommand(packId, "msgid");
					String req = jni_socket_api.GetCommand(packId, "ret");
					if (!TextUtils.isEmpty(req)) {
						boolean success = false;
						// Only a trimmed "1" counts as success and any other non-empty value
						// reports failure; an empty ret reports nothing.
						if (req.trim().equals("1")) {
							success = true;
						}
						contactReqHandler.process(success, guid);
					}
				}

				// Packets carrying a msgid are read as batches: msgid is a JSON array of ids and
				// msg a JSON array of lists, paired by position.
				if (msgIdsString != null) {

					sData = new String(jni_socket_api.GetCommand_GBK(packId, "msg"), "gbk");
					Log.d("messageCenter", "sData is :" + sData);
					List<String> msgids = null;
					List<List> msgs = null;

					try {
						msgids = GsonUtil.parseList(msgIdsString, String.class);
						msgs = GsonUtil.parseList(sData, List.class);
					} catch (Exception e) {
						// When either parse fails, the packet is treated as a single message.
						// Example: msgid a1 with msg ["x","y"] becomes ids [a1] and messages
						// [[x,y]], while msgid a1 with msg hello becomes [a1] and [[hello]]. An
						// empty msg leaves the lists unset.
						if (!TextUtils.isEmpty(sData)) {
							// 收到单条消息但返回多条消息类型时的处理。
							if (sData.startsWith("[")) {
								msgids = new LinkedList<String>();
								msgids.add(msgIdsString);
								msgs = new LinkedList<List>();
								msgs.add(GsonUtil.parseList(sData, String.class));
							} else {
								msgids = new LinkedList<String>();
								msgids.add(msgIdsString);
								msgs = new LinkedList<List>();
								List<String> msg0 = new LinkedList<String>();
								msg0.add(sData);
								msgs.add(msg0);
							}
						}

					}

					boolean isBusiMsg = false;
					boolean hasNewMessage = false;

					if (isBusiness(msgType)) {
						Log.i("JHMVPStart", "有业务的数据");
						busHandler.setPacketId(packId);
						MessagePacket packet = busHandler.process(msgids, msgs, appId, msgType);
						if (packet != null && packet.getMessages() != null && packet.getMessages().size() > 0) {
							hasNewMessage = true;
						}
						isBusiMsg = true;
					} else if (isUser(msgType)) {
						Log.i("JHMVPStart", "有用户的数据");
						userHandler.setPacketId(packId);
						userHandler.process(msgids, msgs, appId, msgType);
						isBusiMsg = false;
					} else if (isSys(msgType)) {
						Log.i("JHMVPStart", "系统消息 直接往上抛出");
						isBusiMsg = false;
					} else if (isUpdate(msgType)) {
						Log.i("JHMVPStart", "升级消息 直接往上抛出");
						isBusiMsg = false;
						updateHandler.setPacketId(packId);
						updateHandler.process(msgids, msgs, appId, msgType);
					} else {
						// Unrecognised types go to every registered handler by packet id. The
						// packet is destroyed just below, so handlers must read it during this
						// call.
						for (IMessageHandler iMessageHandler : handlers) {
							iMessageHandler.handleMessage(packId);
						}
					}

					// Non-business packets are acked when reback is "1" and then destroyed.
					// Business packets are acked and destroyed only when busHandler produced no
					// new messages; otherwise the packet is left alive, with its id held by
					// busHandler.
					if (!isBusiMsg) {
						if (reback.equalsIgnoreCase("1")) {
							jni_socket_api.SendAckPacket(packId);
						}
						jni_socket_api.DestroyPacket(packId);
					} else {
						if (!hasNewMessage) {
							jni_socket_api.SendAckPacket(packId);
							jni_socket_api.DestroyPacket(packId);
						}
					}

					return true;
				}
				// Packets without a msgid (online replies, contact pushes, router replies) are
				// acked on request and destroyed after their handlers have run.
				if (reback.equalsIgnoreCase("1")) {
					jni_socket_api.SendAckPacket(packId);
				}
				jni_socket_api.DestroyPacket(packId);
				return true;

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}

		// Reached when no packet is waiting or when GBK decoding throws; either way the drain loop
		// stops for this run.
		return false;
	}

	private boolean isOnLine(String sXns, String sCmd) {
		return sCmd.equalsIgnoreCase("GET_ONLINE_USER") && sXns.equalsIgnoreCase("XNS_CHAT_MSG");
	}

	private boolean isContact(String sXns, String sCmd) {

		return sXns.equalsIgnoreCase("XNS_CHAT_MSG") && sCmd.equalsIgnoreCase("PUSH_MSG");
	}

	private boolean isContactReq(String sXns, String sCmd) {

		return sXns.equalsIgnoreCase("XNS_CHAT_MSG") && sCmd.equalsIgnoreCase("SEND_MSG");
	}

	private boolean isUpdate(String msgtype) {
		return msgtype.equals("UP_MSG");
	}

	private boolean isSys(String msgtype) {
		return msgtype.equals("SYS_MSG");
	}

	private boolean isBusiness(String msgtype) {

		return msgtype.equals("BUSI_MSG");
	}

	private boolean isUser(String msgtype) {
		return msgtype.equalsIgnoreCase("USER_MSG");
	}

	private boolean isAdvertisement(String msgtype) {
		return msgtype.equalsIgnoreCase("APPAD_MSG");
	}

	/**
	 * All four preference helpers share the "rootbroadreceiver" file, and commit writes
	 * synchronously.
	 */
	private void saveAppIdSF(String appId) {
		// 获取一个SP共享对象
		SharedPreferences sp = context.getSharedPreferences("rootbroadreceiver", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("rootbc_appId", appId);
		editor.commit();
	}

	private void saveUserIdSF(String userId) {
		// 获取一个SP共享对象
		SharedPreferences sp = context.getSharedPreferences("rootbroadreceiver", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("rootbc_userId", userId);
		editor.commit();
	}

	/**
	 * Returns "" both when nothing was saved and after logoutUser.
	 */
	public String getAppIdFromSF() {
		// 获取一个SP共享对象
		SharedPreferences sp = context.getSharedPreferences("rootbroadreceiver", Context.MODE_PRIVATE);
		return sp.getString("rootbc_appId", "");
	}

	public String getUserIdFromSF() {
		// 获取一个SP共享对象
		SharedPreferences sp = context.getSharedPreferences("rootbroadreceiver", Context.MODE_PRIVATE);
		return sp.getString("rootbc_userId", "");
	}

}
