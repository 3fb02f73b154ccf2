// Stands in for the routes server (search/, share/), the image server (data/) and the photo upload server (uploader/).
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Answers from routes.json ({"en":[Result...], "nl":[Result...]}), read from the class path or else
 * from stubs/server/data/routes.json under the working directory.
 */
public final class RoutesServer {

	private static final ObjectMapper MAPPER = new ObjectMapper();
	private static HttpServer server;
	private static JsonNode data;
	private static final Set<String> images = new HashSet<String>();
	private static Path uploads;
	private static int uploadCount;
	private static Map<String, String> lastUploadFields;

	private RoutesServer() {
	}

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
		System.out.println("RoutesServer on " + baseUrl());
		System.out.println("  -Diedereenflandrien.routes.url=" + baseUrl() + " -Diedereenflandrien.data.url=" + baseUrl()
				+ "data/ -Diedereenflandrien.photoshare.url=" + baseUrl() + "uploader/ (port " + port + ")");
	}

	/** Starts on 127.0.0.1; port 0 takes a free port. Returns the port. */
	public static synchronized int start(int port) throws IOException {
		stop();
		data = loadData();
		images.clear();
		for (JsonNode routes : data) {
			for (JsonNode route : routes) {
				for (JsonNode point : route.path("points")) {
					for (JsonNode pois : point.path("pois")) {
						if (pois.path("poi").path("image").asInt() == 1) {
							images.add("poi-" + pois.path("poi").path("id").asText() + ".jpg");
						}
						for (JsonNode q : pois.path("quiz").path("questions")) {
							addImage(q);
						}
						for (JsonNode q : pois.path("apps").path("questions")) {
							addImage(q);
						}
					}
				}
			}
		}
		uploads = Files.createTempDirectory("routes-uploads");
		uploadCount = 0;
		lastUploadFields = null;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", RoutesServer::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** http://127.0.0.1:<port>/ ; the app's three addresses are this + "", "data/", "uploader/". */
	public static String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** The form fields of the last upload (file part: its stored name), null before any. */
	public static synchronized Map<String, String> lastUploadFields() {
		return lastUploadFields;
	}

	private static void addImage(JsonNode question) {
		String url = question.path("image_url").asText();
		if (!url.isEmpty() && !url.toLowerCase().startsWith("http://")) {
			images.add(url);
		}
	}

	private static JsonNode loadData() throws IOException {
		try (InputStream in = RoutesServer.class.getClassLoader().getResourceAsStream("routes.json")) {
			if (in != null) {
				return MAPPER.readTree(in);
			}
		}
		return MAPPER.readTree(new File("stubs/server/data/routes.json"));
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			// from the raw text: java.net.URI reads a path like //uploader/ as a host
			String path = ex.getRequestURI().toString().split("\\?")[0].replaceAll("/+", "/");
			String method = ex.getRequestMethod();
			if (method.equals("POST") && path.matches("/search/?")) {
				search(ex);
			} else if (method.equals("GET") && path.matches("/share/[^/]+/?")) {
				share(ex, path.split("/")[2]);
			} else if (method.equals("GET") && path.startsWith("/data/") && images.contains(path.substring(6))) {
				send(ex, 200, "image/jpeg", jpeg(path.substring(6)));
			} else if (method.equals("POST") && path.matches("/uploader/?")) {
				upload(ex);
			} else if (method.equals("GET") && path.matches("/uploads/[^/]+") && Files.exists(uploads.resolve(path.substring(9)))) {
				send(ex, 200, "image/jpeg", Files.readAllBytes(uploads.resolve(path.substring(9))));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Body: {"application", "lang", "limit", "filter"}; the filter (always the same text from the app) selects nothing. */
	private static void search(HttpExchange ex) throws IOException {
		JsonNode search = MAPPER.readTree(ex.getRequestBody());
		int limit = search.path("limit").asInt(Integer.MAX_VALUE);
		ArrayNode result = MAPPER.createArrayNode();
		for (JsonNode route : data.path(search.path("lang").asText())) {
			if (result.size() >= limit) {
				break;
			}
			result.add(route);
		}
		ObjectNode answer = MAPPER.createObjectNode();
		answer.set("result", result);
		sendJson(ex, answer);
	}

	private static void share(HttpExchange ex, String code) throws IOException {
		String lang = query(ex).get("lang");
		for (JsonNode route : data.path(lang == null ? "" : lang)) {
			if (route.path("website_code").asText().equalsIgnoreCase(code)) {
				ObjectNode answer = MAPPER.createObjectNode();
				answer.set("result", route);
				sendJson(ex, answer);
				return;
			}
		}
		send(ex, 404, "text/plain", "no route".getBytes(StandardCharsets.UTF_8));
	}

	/** multipart/form-data: category, langcode, comment, refId, lat, lng, file. */
	private static void upload(HttpExchange ex) throws IOException {
		ObjectNode answer = MAPPER.createObjectNode();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int b = type.indexOf("boundary=");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<String, String>();
		String stored = null;
		if (b != -1) {
			String delimiter = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
			int pos = body.indexOf(delimiter);
			while (pos != -1) {
				int start = pos + delimiter.length();
				int next = body.indexOf(delimiter, start);
				if (body.startsWith("--", start)) {
					break;
				}
				// loopj ends the file part without a closing delimiter, so the last part runs to the end
				String part = body.substring(body.startsWith("\r\n", start) ? start + 2 : start, next == -1 ? body.length() : next - 2);
				int headerEnd = part.indexOf("\r\n\r\n");
				if (headerEnd != -1) {
					String headers = part.substring(0, headerEnd);
					String content = part.substring(headerEnd + 4);
					String name = attribute(headers, "name");
					String fileName = attribute(headers, "filename");
					if (fileName != null && name != null && name.equals("file")) {
						synchronized (RoutesServer.class) {
							stored = (++uploadCount) + "-" + new File(fileName).getName();
						}
						Files.write(uploads.resolve(stored), content.getBytes(StandardCharsets.ISO_8859_1));
						fields.put(name, stored);
					} else if (name != null) {
						fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}
		synchronized (RoutesServer.class) {
			lastUploadFields = fields;
		}
		answer.put("result", stored != null);
		if (stored != null) {
			String host = ex.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "127.0.0.1:" + server.getAddress().getPort();
			}
			answer.put("share_url", "http://" + host + "/uploads/" + stored);
		}
		sendJson(ex, answer);
	}

	private static String attribute(String headers, String attr) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static Map<String, String> query(HttpExchange ex) {
		Map<String, String> map = new HashMap<String, String>();
		String q = ex.getRequestURI().getQuery();
		if (q != null) {
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				map.put(i == -1 ? kv : kv.substring(0, i), i == -1 ? "" : kv.substring(i + 1));
			}
		}
		return map;
	}

	/** A 200x200 JPEG gradient starting at a hue taken from the name: the hue turns from left to right, it darkens from bottom to top. */
	private static byte[] jpeg(String name) throws IOException {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		float hue = (name.hashCode() & 0xff) / 255f;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				img.setRGB(x, y, Color.HSBtoRGB(hue + x / 300f, 0.7f, 0.35f + y / 310f));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private static void sendJson(HttpExchange ex, JsonNode json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(json));
	}

	private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
