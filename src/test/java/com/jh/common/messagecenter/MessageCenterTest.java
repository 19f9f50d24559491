/*
 * Robolectric tests that drive SocketApi against a local stub message server, started on a free
 * port for each test. setUp points SocketApi at that port and discards any earlier singleton, so
 * each test opens its own connection. Tests push messages from the server, collect what the
 * callbacks see in the events list, and check toasts, notifications, acknowledgements and stored
 * ids. waitFor and push poll with short sleeps and run the main looper by hand, because delivery
 * is asynchronous and Robolectric does not run queued main-looper tasks by itself.
 */
package com.jh.common.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.protocal.ContactHandler;
import com.jh.common.messagecenter.protocal.ContactReqHandler;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.common.messagecenter.util.CountDownUtil;
import com.jh.common.test.R;
import com.jh.socketc.jni_socket_api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.MessageCenterServer;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {
	/**
	 * Callbacks add to this list while the test thread polls its size, so it is a synchronized
	 * list.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private Application app;
	private MessageCenterServer server;
	private SocketApi api;
	private String user, appId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port, and getPort returns the real one.
		server = MessageCenterServer.start(0);
		SocketApi.setMessageCenterPort(server.getPort());
		// SocketApi is a singleton: close and drop one made before
		Field f = SocketApi.class.getDeclaredField("instance");
		f.setAccessible(true);
		// The old instance's socket is closed before the field is cleared, so its connection does
		// not carry on into this test.
		if (f.get(null) != null) ((SocketApi) f.get(null)).closeSocket(null);
		f.set(null, null);
		api = SocketApi.getInstance(app);
		user = ContextDTO.getUserId();
		appId = AppSystem.getInstance().getAppId();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Polls up to 300 times at 50 ms (about 15 s) until n events arrive, idling the main looper
	 * each round. It then idles once more and asserts exactly n, so extra events also fail, with
	 * the list as the message.
	 */
	private void waitFor(int n) throws InterruptedException {
		for (int i = 0; i < 300 && events.size() < n; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(events.toString(), n, events.size());
	}

	/**
	 * Retries every 50 ms while server.push reports false, giving up without failing after 300
	 * tries.
	 */
	private void push(String type, String id, String... msgs) throws InterruptedException {
		for (int i = 0; i < 300 && !server.push(user, appId, type, id, msgs); i++) Thread.sleep(50);
	}

	/**
	 * Writes the feedback_enable flag into the mes_receive_control preferences. commit writes
	 * synchronously, so the value is stored before the next message is pushed.
	 */
	private void feedback(boolean enable) {
		app.getSharedPreferences("mes_receive_control", Context.MODE_PRIVATE).edit().putBoolean("feedback_enable", enable).commit();
	}

	@Test
	public void userUpdateAndOtherMessages() throws Exception {
		api.setFeedBackCallBack(new IFeedbackCallback() {
			public void hasAdvertisement(Context context, String id, String subDate) {
				events.add("feedback " + id + " " + subDate);
			}
		});
		api.add(new IMessageHandler() {
			public void handleMessage(long packetId) {
				events.add("other " + jni_socket_api.GetCommand(packetId, "msgtype"));
			}
		});
		// With feedback off, the User_Feedback message m4 must not reach the callback. Of the six
		// pushes, only the unknown XX_MSG type reaches the generic handler, so waitFor(1) expects
		// one event.
		feedback(false);
		push("USER_MSG", "m1", "{\"Code\":\"User_Reg\",\"Account\":\"a1\",\"Message\":\"欢迎\",\"IsRegistered\":\"1\"}");
		push("USER_MSG", "m2", "{\"Code\":\"User_Reg\",\"Account\":\"a2\",\"Message\":\"欢迎\",\"IsRegistered\":\"0\"}");
		push("USER_MSG", "m3", "{\"Code\":\"User_UpPwd\",\"Account\":\"a3\",\"Pwd\":\"p\",\"Message\":\"新密码\"}");
		push("USER_MSG", "m4", "{\"Code\":\"User_Feedback\",\"Id\":\"f1\",\"SubDate\":\"d1\"}");
		push("UP_MSG", "m5", "有新版本");
		push("XX_MSG", "m6", "x");
		waitFor(1);
		assertEquals("other XX_MSG", events.get(0));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.register_reset)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.register_success)));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.password_reset_success)));
		// The User_UpPwd message replaced the stored user id with its account a3.
		assertEquals("a3", ContextDTO.getUserId());
		// Counts every notification shown so far in this test.
		assertEquals(4, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

		// With feedback on, the next User_Feedback reaches the callback as the second event.
		feedback(true);
		push("USER_MSG", "m7", "{\"Code\":\"User_Feedback\",\"Id\":\"f2\",\"SubDate\":\"d2\"}");
		waitFor(2);
		assertEquals("feedback f2 d2", events.get(1));
		// m6 went to the generic handler and is still acknowledged to the server.
		assertTrue(server.acked("m6"));
	}

	@Test
	public void businessMessagesNotifyThenAck() throws Exception {
		api.openSocket();
		// b1 carries two texts and b2 carries none. The test waits until both ids are
		// acknowledged, then expects exactly two notifications, one per text of b1, in order.
		push("BUSI_MSG", "b1", "新故事上架", "活动开始了");
		push("BUSI_MSG", "b2");
		for (int i = 0; i < 300 && !(server.acked("b1") && server.acked("b2")); i++) Thread.sleep(50);
		assertTrue(server.acked("b1") && server.acked("b2"));
		// Joins title and text in the order the notification manager returns them, each pair
		// followed by a space.
		String shown = "";
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			shown += n.extras.getString(Notification.EXTRA_TITLE) + ":" + n.extras.getString(Notification.EXTRA_TEXT) + " ";
		}
		assertEquals("业务消息:新故事上架 业务消息:活动开始了 ", shown);
	}

	@Test
	public void chatOnlineUsersAndTimeOut() throws Exception {
		api.setContactCallBack(new ContactHandler.ContactCallBack() {
			public void onContact(String content, String touid, String sendtime) {
				events.add("contact " + content + " " + touid);
			}
		});
		api.setContactReqCallBack(new ContactReqHandler.ContactReqCallBack() {
			public void onResult(boolean success, String guid) {
				events.add(success + " " + guid);
			}
		});
		// The timeout callback is registered together with the online callback. The test later
		// advances fake time by 5 seconds to reach it.
		api.setIOnLineCallbackAndTimeOutCallBack(new IOnLineCallback() {
			public void onLine(String appId, List<String> userIds) {
				events.add("online " + userIds);
			}
		}, new CountDownUtil.TimeOutCallBack() {
			public void timeOut() {
				events.add("timeout");
			}
		}, 2);
		api.openSocket();
		// The first message goes to the user itself, so it comes back as a contact and request g1
		// succeeds. g2 goes to an unknown user and fails, and the online query lists only this
		// user. These four events can arrive in any order, hence containsAll.
		api.sendMessage(user, "你好", user, appId, "g1");
		api.sendMessage(user, "hi", "nobody", appId, "g2");
		api.GetOnLineNumberOfPeople(user, appId);
		waitFor(4);
		assertTrue(events.containsAll(Arrays.asList("contact 你好 " + user, "true g1", "false g2", "online [" + user + "]")));

		// After stopReceive, the online answer must not produce an event. Advancing the main
		// looper 5 seconds of fake time must add only the timeout.
		api.stopReceive();
		api.GetOnLineNumberOfPeople(user, appId);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList("timeout"), events.subList(4, events.size()));
	}

	@Test
	public void repeatLoginClosesAndIdsKept() throws Exception {
		api.openSocket();
		push("SYS_MSG", "s1", "");
		// A second raw connection registers the same user and app, which is expected to close the
		// API's own connection.
		Socket other = new Socket("127.0.0.1", server.getPort());
		other.getOutputStream().write(("{\"cmd\":\"REGISTER_CLIENT\",\"userid\":\"" + user + "\",\"appid\":\"" + appId + "\"}\n").getBytes("UTF-8"));
		boolean closed = false;
		// Sending an empty packet through the native API returns 0 once that connection is closed.
		// This is polled for up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200 && !closed; i++) {
			Thread.sleep(50);
			closed = jni_socket_api.SendPacket(jni_socket_api.CreatePacket()) == 0;
		}
		other.close();
		assertTrue(closed);
		Thread.sleep(200);
		api.sendMessage(user, "x", "nobody", appId, "g"); // 重新建立连接

		// changeUser and logoutUser are checked through the app and user ids stored in shared
		// preferences; after logout both are empty.
		api.changeUser("app2", "u2");
		assertEquals("app2 u2", api.getAppIdFromSF() + " " + api.getUserIdFromSF());
		api.logoutUser();
		assertEquals("", api.getAppIdFromSF() + api.getUserIdFromSF());
	}
}
