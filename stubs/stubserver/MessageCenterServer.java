/*
 * Stand-in for the message center server that the native socket library talks to: registers users and apps,
 * answers a repeated registration, routes chat messages, answers the users online and pushes typed messages.
 * Protocol of the stand-in com.jh.socketc.jni_socket_api: one JSON object of string fields a line, "msg" base64 GBK.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MessageCenterServer {

	private static final Gson gson = new Gson();
	private static final Type MAP = new TypeToken<Map<String, String>>() {}.getType();
	private final ServerSocket serverSocket;
	private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>(); // user + "\t" + app
	private final Set<Client> connections = Collections.synchronizedSet(new HashSet<Client>());
	private final Set<String> acks = Collections.synchronizedSet(new HashSet<String>());

	/** port 0: a free port */
	public static MessageCenterServer start(int port) throws IOException {
		return new MessageCenterServer(port);
	}

	private MessageCenterServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread() {
			@Override
			public void run() {
				try {
					while (true) new Client(serverSocket.accept()).start();
				} catch (IOException e) {
					// stopped
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void stop() {
		try {
			serverSocket.close();
			synchronized (connections) {
				for (Client c : connections) c.socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Sends the msgs as one packet ([msgid], [[msg1], [msg2], ...], reback 1); false when the user is not connected. */
	public boolean push(String userId, String appId, String msgtype, String msgid, String... msgs) {
		Client c = clients.get(userId + "\t" + appId);
		if (c == null) return false;
		List<List<String>> list = new ArrayList<List<String>>();
		for (String msg : msgs) list.add(Arrays.asList(msg));
		c.send("msgtype", msgtype, "appid", appId, "reback", "1", "msgid", gson.toJson(Arrays.asList(msgid)),
				"msg", gbk(gson.toJson(list)));
		return true;
	}

	/** Whether a client acked the pushed message msgid. */
	public boolean acked(String msgid) {
		return acks.contains(gson.toJson(Arrays.asList(msgid)));
	}

	private static String gbk(String s) {
		try {
			return Base64.getEncoder().encodeToString(s.getBytes("GBK"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void handle(Client c, Map<String, String> p) {
		String cmd = p.get("cmd"), app = p.get("appid");
		if ("REGISTER_CLIENT".equals(cmd)) {
			Client old = clients.put(p.get("userid") + "\t" + app, c);
			if (old != null && old != c) old.send("xns", "XNS_ROUTER", "cmd", "REGISTER_CLIENT", "ret", "2", "appid", app);
		} else if ("UNREGISTER_CLIENT".equals(cmd)) {
			clients.remove(p.get("userid") + "\t" + app, c);
		} else if ("ACK".equals(cmd)) {
			acks.add(p.get("msgid"));
		} else if ("SEND_MSG".equals(cmd)) {
			Client to = clients.get(p.get("touid") + "\t" + app);
			if (to != null) {
				to.send("xns", "XNS_CHAT_MSG", "cmd", "PUSH_MSG", "appid", app, "fromuid", p.get("fromuid"), "touid", p.get("touid"),
						"msg", p.get("msg"), "sendtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			}
			c.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "ret", to != null ? "1" : "0", "msgid", p.get("msgid"), "appid", app);
		} else if ("GET_ONLINE_USER".equals(cmd)) {
			StringBuilder ids = new StringBuilder();
			for (String key : clients.keySet()) {
				if (key.endsWith("\t" + app)) ids.append(ids.length() > 0 ? "," : "").append(key.substring(0, key.length() - app.length() - 1));
			}
			c.send("xns", "XNS_CHAT_MSG", "cmd", "GET_ONLINE_USER", "ret", "1", "appid", app, "userids", ids.toString());
		}
	}

	private class Client extends Thread {
		final Socket socket;
		final Writer out;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			setDaemon(true);
			connections.add(this);
		}

		synchronized void send(String... kv) {
			Map<String, String> m = new HashMap<String, String>();
			for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
			try {
				out.write(gson.toJson(m) + "\n");
				out.flush();
			} catch (IOException e) {
				// gone
			}
		}

		@Override
		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					handle(this, gson.<Map<String, String>>fromJson(line, MAP));
				}
			} catch (IOException e) {
				// closed
			} finally {
				clients.values().removeAll(Collections.singleton(this));
				connections.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
