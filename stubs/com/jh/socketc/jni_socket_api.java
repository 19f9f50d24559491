/*
 * Stand-in for the native socket library of the message center (a JNI library in the real app).
 * Plain Java: one TCP connection to the message center (stubserver.MessageCenterServer), one JSON object
 * of string fields a line; GBK byte fields travel base64. A packet is a long handle to a map of string fields.
 */
package com.jh.socketc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.net.Socket;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class jni_socket_api {

	private static final Gson gson = new Gson();
	private static final Type MAP = new TypeToken<Map<String, String>>() {}.getType();
	private static final Map<Long, Map<String, String>> packets = new ConcurrentHashMap<Long, Map<String, String>>();
	private static final AtomicLong lastId = new AtomicLong();
	private static final LinkedBlockingQueue<Long> received = new LinkedBlockingQueue<Long>();
	private static volatile Link link;

	/** One connection; connecting and writing run in order on one thread, off the caller's. */
	private static class Link {
		final ExecutorService io = Executors.newSingleThreadExecutor();
		Socket socket;
		Writer out;

		Link(final String ip, final int port) {
			io.execute(new Runnable() {
				@Override
				public void run() {
					try {
						socket = new Socket(ip, port);
						out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
						final BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
						Thread reader = new Thread() {
							@Override
							public void run() {
								read(in);
							}
						};
						reader.setDaemon(true);
						reader.start();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}

		void read(BufferedReader in) {
			try {
				String line;
				while ((line = in.readLine()) != null) {
					if (link != this) break;
					long id = lastId.incrementAndGet();
					packets.put(id, gson.<Map<String, String>>fromJson(line, MAP));
					received.add(id);
				}
			} catch (IOException e) {
				// closed
			}
		}

		void send(final Map<String, String> fields) {
			io.execute(new Runnable() {
				@Override
				public void run() {
					if (out == null) return;
					try {
						out.write(gson.toJson(fields) + "\n");
						out.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		void close() {
			io.execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (socket != null) socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			io.shutdown();
		}
	}

	private static void send(String... kv) {
		Link l = link;
		if (l == null) return;
		Map<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		l.send(m);
	}

	public static synchronized void InitSocketEnv(String ip, int port, String userId, String appId) {
		CloseSocket();
		link = new Link(ip, port);
		AddApp(userId, appId);
	}

	/** The stand-in server keeps idle connections open. */
	public static void SendHeartBeat() {
	}

	public static void AddApp(String userId, String appId) {
		send("xns", "XNS_ROUTER", "cmd", "REGISTER_CLIENT", "userid", userId, "appid", appId);
	}

	public static void RemoveApp(String userId, String appId) {
		send("xns", "XNS_ROUTER", "cmd", "UNREGISTER_CLIENT", "userid", userId, "appid", appId);
	}

	public static synchronized void CloseSocket() {
		if (link != null) link.close();
		link = null;
		received.clear();
	}

	public static void SendAckPacket(long packetId) {
		send("cmd", "ACK", "msgid", GetCommand(packetId, "msgid"));
	}

	public static long CreatePacket() {
		long id = lastId.incrementAndGet();
		packets.put(id, new HashMap<String, String>());
		return id;
	}

	public static void SetCommand(long packetId, String key, String value) {
		packets.get(packetId).put(key, value);
	}

	public static void SetCommand_GBK(long packetId, String key, byte[] gbkBytes) {
		SetCommand(packetId, key, Base64.getEncoder().encodeToString(gbkBytes));
	}

	/** Sends and frees the packet; 0 when there is no connection. */
	public static int SendPacket(long packetId) {
		Map<String, String> p = packets.remove(packetId);
		Link l = link;
		if (l == null || p == null) return 0;
		l.send(p);
		return 1;
	}

	public static long GetPacket() {
		Long id = received.poll();
		return id == null ? 0 : id;
	}

	public static String GetCommand(long packetId, String key) {
		Map<String, String> p = packets.get(packetId);
		String v = p == null ? null : p.get(key);
		return v == null ? "" : v;
	}

	public static byte[] GetCommand_GBK(long packetId, String key) {
		return Base64.getDecoder().decode(GetCommand(packetId, key));
	}

	public static void DestroyPacket(long packetId) {
		packets.remove(packetId);
	}
}
