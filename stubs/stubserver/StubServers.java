// Starts both stand-in servers (story service and message center) on loopback; a typed line
// "push <userId> <msgtype> <msgid> [<msg> | <msg> ...]" pushes a packet of messages to a connected user of the app.
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class StubServers {

	public static void main(String[] args) throws IOException {
		StoryServiceServer.start(8088, new File("stubs/story-data"));
		MessageCenterServer center = MessageCenterServer.start(4888);
		System.out.println("故事服务 http://127.0.0.1:8088/ ，消息中心 127.0.0.1:4888");
		System.out.println("推送消息：push <userId> <msgtype> <msgid> [<msg> | <msg> ...]");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] p = line.trim().split(" +", 5);
			if (p.length >= 4 && p[0].equals("push")) {
				String[] msgs = p.length == 5 ? p[4].split(" \\| ") : new String[0];
				System.out.println(center.push(p[1], "bbstory", p[2], p[3], msgs) ? "已推送" : "该用户不在线");
			}
		}
	}
}
