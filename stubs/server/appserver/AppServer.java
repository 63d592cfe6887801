/*
 * Stand-in for the app's web server (http://app.example, http://www.app.example and
 * http://run.sample.example), which can't be had here. It answers what the app calls:
 *   POST /api/action (form-encoded, or a flat JSON object) by its "type":
 *     add_usr_photo, add_business_photo: stores the Base64 photo and what came with it in the
 *       folder, answers {"msg": ..., "link": ...} with the link to the stored photo;
 *     send_token_push: keeps the push token for the uuid;
 *     a missing field, data that isn't Base64 or an unknown type: 400.
 *   GET /public/uploads/<path>: serves that file from the folder (push images are under push/).
 * Run it by itself: java stubs/server/appserver/AppServer.java [port] [folder]
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppServer {
	private static final String SITE = "http://www.app.example";
	private static final Pattern JSON_FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final HttpServer server;
	private final Path folder;
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final AtomicInteger photos = new AtomicInteger();

	public AppServer(int port, Path folder) throws IOException {
		this.folder = folder;
		Files.createDirectories(folder);
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/api/action", this::action);
		server.createContext("/public/uploads/", this::upload);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		Path folder = Paths.get(args.length > 1 ? args[1] : "uploads");
		new AppServer(port, folder);
		System.out.println("App server on port " + port + ", folder " + folder.toAbsolutePath());
	}

	public void stop() {
		server.stop(0);
	}

	/** The push token kept for a device's uuid, or null. */
	public String tokenFor(String uuid) {
		return tokens.get(uuid);
	}

	private void action(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> p = new HashMap<>();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		if (contentType != null && contentType.contains("json")) {
			Matcher m = JSON_FIELD.matcher(body);
			while (m.find()) {
				p.put(m.group(1), m.group(2).replaceAll("\\\\(.)", "$1"));
			}
		} else {
			parseForm(ex.getRequestURI().getRawQuery(), p);
			parseForm(body, p);
		}
		String type = p.getOrDefault("type", "");
		try {
			switch (type) {
			case "add_usr_photo":
				String usrPhoto = store("usr" + need(p, "usr_id"), p, "avatar", "img_des");
				answer(ex, 200, "{\"msg\":\"Thêm ảnh thành công.\",\"link\":\"" + SITE + "/public/uploads/" + usrPhoto + "\"}");
				break;
			case "add_business_photo":
				String busPhoto = store("bus" + need(p, "bus_id"), p, "bus_name", "usr_id", "img_des");
				answer(ex, 200, "{\"msg\":\"Thêm ảnh thành công. Bấm OK để thêm thông tin cho ảnh \",\"link\":\""
						+ SITE + "/public/uploads/" + busPhoto + "\"}");
				break;
			case "send_token_push":
				String uuid = need(p, "uuid");
				tokens.put(uuid, need(p, "token_push"));
				answer(ex, 200, "{\"uuid\":\"" + uuid.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
				break;
			default:
				answer(ex, 400, "{\"msg\":\"unknown type\"}");
			}
		} catch (IllegalArgumentException e) {
			answer(ex, 400, "{\"msg\":\"bad request\"}");
		}
	}

	/** Saves the photo as prefix_n.extension, and the listed fields beside it in prefix_n.txt. */
	private String store(String prefix, Map<String, String> p, String... fields) throws IOException {
		String extension = need(p, "extension").replaceAll("[^A-Za-z0-9]", "");
		byte[] photo = Base64.getDecoder().decode(need(p, "data").replaceAll("\\s", ""));
		StringBuilder info = new StringBuilder();
		for (String field : fields) {
			info.append(field).append('=').append(need(p, field)).append('\n');
		}
		String name = prefix.replaceAll("[^A-Za-z0-9]", "") + "_" + photos.incrementAndGet();
		Files.write(folder.resolve(name + "." + extension), photo);
		Files.write(folder.resolve(name + ".txt"), info.toString().getBytes(StandardCharsets.UTF_8));
		return name + "." + extension;
	}

	private void upload(HttpExchange ex) throws IOException {
		Path file = folder.resolve(ex.getRequestURI().getPath().substring("/public/uploads/".length())).normalize();
		if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
			answer(ex, 404, "");
			return;
		}
		byte[] bytes = Files.readAllBytes(file);
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String need(Map<String, String> p, String name) {
		String value = p.get(name);
		if (value == null) {
			throw new IllegalArgumentException("missing " + name);
		}
		return value;
	}

	private static void parseForm(String form, Map<String, String> p) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void answer(HttpExchange ex, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
