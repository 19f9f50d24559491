// Stands in for the story service: the HTTP server of categories, the store page, search, likes, collects, shares, comments and files.
package stubserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StoryServiceServer {
	private HttpServer server;
	private File dataDir;
	private JsonObject data;
	private Map<String, JsonObject> stories = new HashMap<String, JsonObject>();
	// what it was told, by kind ("praise", "collect", "share", "comment") and story id
	private Map<String, List<Object>> told = new HashMap<String, List<Object>>();

	public static StoryServiceServer start(int port, File dataDir) {
		final StoryServiceServer s = new StoryServiceServer();
		try {
			s.dataDir = dataDir;
			s.data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "stories.json").toPath()), "UTF-8")).getAsJsonObject();
			for (JsonElement e : s.data.getAsJsonArray("stories")) {
				s.stories.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
			}
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		s.server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				s.answer(ex);
			}
		});
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private List<Object> told(String kind, String id) {
		List<Object> l = told.get(kind + id);
		if (l == null) {
			told.put(kind + id, l = new ArrayList<Object>());
		}
		return l;
	}

	private int count(JsonObject story, String kind) {
		return story.get(kind + "Count").getAsInt() + told(kind, story.get("id").getAsString()).size();
	}

	private JsonObject view(JsonObject story, String userId) {
		JsonObject v = story.deepCopy();
		String id = story.get("id").getAsString();
		for (String kind : new String[] { "praise", "collect", "share", "comment" }) {
			v.addProperty(kind + "Count", count(story, kind));
		}
		v.addProperty("hasPraised", told("praise", id).contains(userId));
		v.addProperty("hasCollected", told("collect", id).contains(userId));
		return v;
	}

	private synchronized void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		if (path.startsWith("files/") || path.startsWith("pub/")) {
			File f = new File(dataDir, path.substring(path.indexOf('/') + 1));
			if (!f.isFile()) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				String type = URLConnection.guessContentTypeFromName(f.getName());
				send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f.toPath()));
			}
			return;
		}
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
		}
		JsonObject body = "POST".equals(ex.getRequestMethod())
				? JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), "UTF-8")).getAsJsonObject() : null;
		String userId = q.get("userId");
		String id = body != null && body.has("storyId") ? body.get("storyId").getAsString() : q.get("storyId");
		JsonObject story = id == null ? null : stories.get(id);
		JsonObject r = new JsonObject();
		r.addProperty("status", true);
		if (path.equals("category/tree")) {
			r.add("categoryTreeList", data.get("categoryTreeList"));
		} else if (path.equals("store/page")) {
			JsonArray turns = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("turnList")) {
				JsonObject t = view(stories.get(e.getAsJsonObject().get("id").getAsString()), userId);
				if (e.getAsJsonObject().has("ad")) {
					t.add("ad", e.getAsJsonObject().get("ad"));
				}
				turns.add(t);
			}
			r.add("turnList", turns);
			r.add("newestList", list(null, userId));
		} else if (path.equals("story/search")) {
			r.add("storyList", list(q.get("key") == null ? "" : q.get("key").toLowerCase(), userId));
		} else if (!path.startsWith("story/")) {
			fail(r, "未知请求");
		} else if (story == null) {
			fail(r, "故事不存在");
		} else if (path.equals("story/like") || path.equals("story/collect")) {
			String kind = path.endsWith("like") ? "praise" : "collect";
			if (!told(kind, id).contains(userId)) {
				told(kind, id).add(userId);
			}
			r.addProperty("count", count(story, kind));
		} else if (path.equals("story/shorturl")) {
			r.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/s/" + id);
		} else if (path.equals("story/share")) {
			told("share", id).add(body);
			r.addProperty("count", count(story, "share"));
		} else if (path.equals("story/comments")) {
			JsonArray a = new JsonArray();
			JsonObject seeded = data.getAsJsonObject("comments");
			if (seeded.has(id)) {
				a.addAll(seeded.getAsJsonArray(id));
			}
			for (Object c : told("comment", id)) {
				a.add((JsonElement) c);
			}
			r.add("commentList", a);
		} else if (path.equals("story/comment")) {
			JsonObject c = new JsonObject();
			c.addProperty("userId", userId);
			c.addProperty("content", body.get("content").getAsString());
			c.addProperty("time", "/Date(" + System.currentTimeMillis() + ")/");
			told("comment", id).add(c);
			r.addProperty("count", count(story, "comment"));
		} else {
			fail(r, "未知请求");
		}
		send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes("UTF-8"));
	}

	// all stories in data order (newest first), or those whose name or author holds the key
	private JsonArray list(String key, String userId) {
		JsonArray a = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("stories")) {
			JsonObject s = e.getAsJsonObject();
			if (key == null || s.get("name").getAsString().toLowerCase().contains(key)
					|| s.get("creatorNickName").getAsString().toLowerCase().contains(key)) {
				a.add(view(s, userId));
			}
		}
		return a;
	}

	private static void fail(JsonObject r, String message) {
		r.addProperty("status", false);
		r.addProperty("message", message);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String[] args) {
		StoryServiceServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088,
				new File(args.length > 1 ? args[1] : "stubs/story-data"));
		System.out.println("story service on http://127.0.0.1:" + s.getPort() + "/");
	}
}
