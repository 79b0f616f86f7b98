/*
 * Stand-in for the app's own backend (InterfaceServiceImpl's URL_HOST), which can't be had here,
 * together with the two other servers the app talks to: the UpYun photo storage (uploads are kept
 * and served back) and WeChat's sign-in server (it trades the codes that the WeChat SDK stand-in
 * obtained for tokens); it serves the user agreement page too. State lives in memory while it runs;
 * categories and topics come from data.json beside it. No SMS can be sent here: login codes are printed on the console.
 *
 *   mvn -q compile exec:java -Dexec.mainClass=localserver.LocalServer -Dexec.args=8080
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalServer {
	static final int PAGE_SIZE = 10;
	private static final String SESSION = "SESSION";
	private static final long CODE_LIFETIME = 5 * 60 * 1000;
	private static final Set<String> API = new LinkedHashSet<String>(Arrays.asList("index", "topic", "product",
			"category", "stat", "login", "logout", "user", "trade", "prepay", "device", "sns", "page",
			"agreement.html"));

	/** The user agreement that the login screen links to. */
	private static final String AGREEMENT = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
			+ "<h1>用户协议</h1><p>登录即表示您同意本协议。</p><p>预订时请如实填写姓名和手机号码，并妥善保管消费验证码。</p>"
			+ "<p>发布的玩点和动态须真实合法，不得侵犯他人权益。</p></body></html>";

	private final HttpServer http;
	private final JsonObject data;
	private final SecureRandom random = new SecureRandom();
	private long nextId = 1;
	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<String, String[]> loginCodes = new HashMap<String, String[]>();
	private final Map<Long, Product> products = new LinkedHashMap<Long, Product>();
	private final Map<Long, LinkedHashSet<Long>> favourites = new HashMap<Long, LinkedHashSet<Long>>();
	private final Map<Long, Post> posts = new LinkedHashMap<Long, Post>();
	private final Map<Long, Trade> trades = new LinkedHashMap<Long, Trade>();
	private final Map<String, Integer> searchTerms = new LinkedHashMap<String, Integer>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> weixinCodes = new HashMap<String, String>();

	static class User {
		long id;
		String loginName = "", name = "", cellphone = "", avatar = "", openId = "", deviceToken, osType;
		int gender, openType;
	}

	static class Product {
		long id, ownerId;
		String name, area, subhead, slogan, sellPoint, telephone, address, experienceProjects, tips;
		double lon, lat, price;
		int inventory, categoryId, tradeCount, shelfStatus = 1;
		List<String> photos = new ArrayList<String>();
		boolean deleted;
	}

	static class Post {
		long id, productId, authorId;
		String title, content, createTime;
		List<String> photos = new ArrayList<String>();
		LinkedHashSet<Long> praises = new LinkedHashSet<Long>();
	}

	static class Trade {
		long id, productId, customerId, sellerId;
		String productName, area, subhead, photo, customerName, customerCellphone, customerAvatar;
		String payCode, payTime, verifyCode, createTime, updateTime, completeTime;
		double price, totalPrice;
		int count, status, payType, payStatus;
		boolean buyerDeleted, sellerDeleted;
	}

	/** One request: its path, query, JSON body, session user and the host it was sent to. */
	private class Call {
		final HttpExchange exchange;
		final String method;
		final String[] path;
		final Map<String, String> query = new HashMap<String, String>();
		final byte[] bytes;
		final JsonObject body;
		final User user;
		final String host;

		Call(HttpExchange exchange) throws IOException {
			this.exchange = exchange;
			method = exchange.getRequestMethod();
			URI uri = exchange.getRequestURI();
			String rawPath = uri.getRawPath();
			path = rawPath.replaceAll("^/+|/+$", "").split("/");
			String raw = uri.getRawQuery();
			if (raw != null) {
				for (String pair : raw.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			bytes = readAll(exchange.getRequestBody());
			JsonObject parsed = null;
			if (bytes.length > 0) {
				try {
					JsonElement element = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
					parsed = element.isJsonObject() ? element.getAsJsonObject() : null;
				} catch (RuntimeException e) {
					parsed = null;
				}
			}
			body = parsed != null ? parsed : new JsonObject();
			user = sessionUser(exchange.getRequestHeaders().getFirst("Cookie"));
			String h = exchange.getRequestHeaders().getFirst("Host");
			host = h != null ? h : "127.0.0.1:" + getPort();
		}

		String q(String key) {
			String value = query.get(key);
			return value == null ? "" : value.trim();
		}

		double qd(String key) {
			try {
				return Double.parseDouble(q(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(q("page")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		String s(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() ? null : e.getAsString();
		}

		double d(String key) {
			JsonElement e = body.get(key);
			return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
		}

		long l(String key) {
			return (long) d(key);
		}

		/** A string list sent as a JSON array, or as the "[a, b]" text of older Android. */
		List<String> list(String key) {
			List<String> out = new ArrayList<String>();
			JsonElement e = body.get(key);
			if (e != null && e.isJsonArray()) {
				for (JsonElement item : e.getAsJsonArray()) {
					out.add(item.getAsString());
				}
			} else if (e != null && !e.isJsonNull()) {
				String text = e.getAsString().replaceAll("^\\[|\\]$", "");
				for (String item : text.split(",")) {
					if (!item.trim().isEmpty()) {
						out.add(item.trim());
					}
				}
			}
			return out;
		}
	}

	private LocalServer(int port) throws IOException {
		InputStream in = LocalServer.class.getResourceAsStream("data.json");
		data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		in.close();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	/** Starts on the port; 0 takes a free one. */
	public static LocalServer start(int port) throws IOException {
		LocalServer server = new LocalServer(port);
		server.http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Selene local server on http://127.0.0.1:" + server.getPort());
	}

	// ------------------------------------------------------------------ plumbing

	private void handle(HttpExchange exchange) throws IOException {
		try {
			Call c = new Call(exchange);
			synchronized (this) {
				route(c);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, fail(500, "服务器错误"));
		} finally {
			exchange.close();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Every reply is HTTP 200; the envelope tells success from failure. */
	private static void reply(HttpExchange exchange, JsonObject envelope) throws IOException {
		send(exchange, "application/json; charset=UTF-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static JsonObject ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("status", true);
		o.addProperty("code", 200);
		o.addProperty("msg", "");
		o.add("data", data);
		return o;
	}

	private static JsonObject fail(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", false);
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		JsonArray errors = new JsonArray();
		JsonObject error = new JsonObject();
		error.addProperty("errMsg", msg);
		errors.add(error);
		o.add("errors", errors);
		return o;
	}

	private static final JsonObject LOGIN_FIRST = fail(700, "请先登录");

	private User sessionUser(String cookie) {
		if (cookie == null) {
			return null;
		}
		for (String part : cookie.split(";")) {
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2 && SESSION.equals(pair[0]) && sessions.containsKey(pair[1])) {
				return users.get(sessions.get(pair[1]));
			}
		}
		return null;
	}

	private synchronized long id() {
		return nextId++;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String digits(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static long longOf(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static JsonObject page(List<? extends JsonElement> all, int page) {
		JsonArray list = new JsonArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
			list.add(all.get(i));
		}
		int totalPage = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		JsonObject o = new JsonObject();
		o.add("list", list);
		o.addProperty("totalCount", all.size());
		o.addProperty("totalPage", totalPage);
		o.addProperty("pageNo", page);
		o.addProperty("prePage", Math.max(1, page - 1));
		o.addProperty("nextPage", Math.min(Math.max(1, totalPage), page + 1));
		return o;
	}

	// ------------------------------------------------------------------ routes

	private void route(Call c) throws IOException {
		String[] p = c.path;
		if (!API.contains(p[0])) {
			files(c);
			return;
		}
		JsonObject r;
		switch (p[0]) {
		case "index":
			r = index(c);
			break;
		case "topic":
			r = topicProducts(c, longOf(p.length > 1 ? p[1] : ""));
			break;
		case "category":
			r = ok(wrap("list", data.get("categories")));
			break;
		case "product":
			r = product(c);
			break;
		case "stat":
		case "device":
			r = ok(null);
			break;
		case "login":
			r = p.length > 1 && "code".equals(p[1]) ? loginCode(c) : p.length > 1 && "third".equals(p[1]) ? loginThird(c) : login(c);
			break;
		case "logout":
			sessions.values().removeAll(Collections.singleton(c.user == null ? -1L : c.user.id));
			r = ok(null);
			break;
		case "user":
			r = user(c);
			break;
		case "trade":
			r = trade(c);
			break;
		case "prepay":
			r = prepay(c);
			break;
		case "sns":
			weixin(c);
			return;
		case "agreement.html":
			send(c.exchange, "text/html; charset=UTF-8", AGREEMENT.getBytes(StandardCharsets.UTF_8));
			return;
		default:
			productPage(c);
			return;
		}
		reply(c.exchange, r);
	}

	private static JsonObject wrap(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}

	// ------------------------------------------------------------------ storage and pages

	/** UpYun: PUT /{bucket}/{path} stores a file; GET /{path} serves it back. */
	private void files(Call c) throws IOException {
		String[] p = c.path;
		if ("PUT".equals(c.method) && p.length > 1) {
			String auth = c.exchange.getRequestHeaders().getFirst("Authorization");
			// Only the UPYUN prefix is checked here, while UpYun itself verifies the operator's
			// signature in this header and rejects a mismatch with 401.
			if (auth == null || !auth.toUpperCase().startsWith("UPYUN ")) {
				c.exchange.sendResponseHeaders(401, -1);
				return;
			}
			// The bucket, which is the first path segment, is left out of the key, so the same
			// path in two buckets is one file here, while UpYun keeps buckets apart.
			files.put("/" + String.join("/", Arrays.copyOfRange(p, 1, p.length)), c.bytes);
			send(c.exchange, "text/plain", new byte[0]);
			return;
		}
		// Every other request reads the file, so a DELETE serves it back instead of removing it as
		// UpYun's REST API does.
		byte[] file = files.get("/" + String.join("/", p));
		if (file == null) {
			c.exchange.sendResponseHeaders(404, -1);
			return;
		}
		send(c.exchange, "image/jpeg", file);
	}

	/** Photos stored here are handed out at this server's own address. */
	private String url(String stored, Call c) {
		if (stored == null || !stored.startsWith("http")) {
			return stored == null ? "" : stored;
		}
		int slash = stored.indexOf('/', stored.indexOf("//") + 2);
		String path = slash < 0 ? "" : stored.substring(slash);
		return files.containsKey(path) ? "http://" + c.host + path : stored;
	}

	/** The rich detail page of a product: GET /page/product/{id}.html. */
	private void productPage(Call c) throws IOException {
		Product product = c.path.length == 3 ? products.get(longOf(c.path[2].replace(".html", ""))) : null;
		if (product == null || product.deleted) {
			c.exchange.sendResponseHeaders(404, -1);
			return;
		}
		String html = "<html><head><meta charset=\"utf-8\"><title>" + escape(product.name) + "</title></head><body>"
				+ "<h1>" + escape(product.area + "·" + product.name) + "</h1><p>" + escape(product.subhead) + "</p>"
				+ "<h2>体验项目</h2><p>" + escape(product.experienceProjects) + "</p>"
				+ "<h2>温馨贴士</h2><p>" + escape(product.tips) + "</p></body></html>";
		send(c.exchange, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("&lt;br&gt;", "<br>").replace("&lt;br/&gt;", "<br/>");
	}

	// ------------------------------------------------------------------ JSON of the models

	private JsonObject userJson(User u, Call c) {
		JsonObject o = new JsonObject();
		if (u == null) {
			return o;
		}
		o.addProperty("id", u.id);
		o.addProperty("loginName", u.loginName);
		o.addProperty("name", u.name);
		o.addProperty("cellphone", u.cellphone);
		o.addProperty("avatar", url(u.avatar, c));
		o.addProperty("gender", u.gender);
		o.addProperty("openId", u.openId);
		o.addProperty("openType", u.openType);
		o.addProperty("status", 1);
		o.addProperty("type", 1);
		return o;
	}

	private boolean collected(Product p, Call c) {
		return c.user != null && favourites.containsKey(c.user.id) && favourites.get(c.user.id).contains(p.id);
	}

	private int collectCount(Product p) {
		int n = 0;
		for (Set<Long> set : favourites.values()) {
			n += set.contains(p.id) ? 1 : 0;
		}
		return n;
	}

	private String photo(Product p, Call c) {
		return p.photos.isEmpty() ? "" : url(p.photos.get(0), c);
	}

	private String ownerAvatar(Product p, Call c) {
		User owner = users.get(p.ownerId);
		return owner == null ? "" : url(owner.avatar, c);
	}

	private int postCount(Product p) {
		int n = 0;
		for (Post post : posts.values()) {
			n += post.productId == p.id ? 1 : 0;
		}
		return n;
	}

	/** A home feed or search row (IndexProductInfo, type 2). */
	private JsonObject indexJson(Product p, Call c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("type", 2);
		o.addProperty("title", p.name);
		o.addProperty("name", p.name);
		o.addProperty("area", p.area);
		o.addProperty("subhead", p.subhead);
		o.addProperty("price", p.price);
		o.addProperty("photo", photo(p, c));
		o.addProperty("ownerAvatar", ownerAvatar(p, c));
		o.addProperty("collectCount", collectCount(p));
		o.addProperty("collected", collected(p, c));
		return o;
	}

	/** A list row with position and counts (ProductInfo2). */
	private JsonObject info2Json(Product p, Call c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("area", p.area);
		o.addProperty("name", p.name);
		o.addProperty("subhead", p.subhead);
		o.addProperty("photo", photo(p, c));
		o.addProperty("lat", p.lat);
		o.addProperty("lon", p.lon);
		o.addProperty("categoryId", p.categoryId);
		o.addProperty("price", p.price);
		o.addProperty("collectCount", collectCount(p));
		o.addProperty("collected", collected(p, c));
		o.addProperty("ownerId", p.ownerId);
		o.addProperty("ownerAvatar", ownerAvatar(p, c));
		o.addProperty("sharePostCount", postCount(p));
		o.addProperty("tradeCount", p.tradeCount);
		return o;
	}

	private JsonObject detailJson(Product p, Call c) {
		JsonObject o = info2Json(p, c);
		o.remove("photo");
		o.remove("sharePostCount");
		for (String key : new String[] { "slogan", "telephone", "address", "experienceProjects", "tips" }) {
			o.addProperty(key, field(p, key));
		}
		JsonArray photos = new JsonArray();
		for (String photo : p.photos) {
			photos.add(url(photo, c));
		}
		o.add("photos", photos);
		o.addProperty("inventory", p.inventory);
		o.addProperty("shelfStatus", p.shelfStatus);
		User owner = users.get(p.ownerId);
		o.addProperty("ownerName", owner == null ? "" : owner.name);
		o.addProperty("pageUrl", "http://" + c.host + "/page/product/" + p.id + ".html");
		return o;
	}

	private static String field(Product p, String key) {
		switch (key) {
		case "slogan":
			return p.slogan;
		case "telephone":
			return p.telephone;
		case "address":
			return p.address;
		case "experienceProjects":
			return p.experienceProjects;
		default:
			return p.tips;
		}
	}

	private JsonObject postJson(Post post, Call c) {
		JsonObject o = new JsonObject();
		o.addProperty("id", post.id);
		o.addProperty("productId", post.productId);
		o.add("author", userJson(users.get(post.authorId), c));
		o.addProperty("title", post.title);
		o.addProperty("content", post.content);
		JsonArray photos = new JsonArray();
		for (String photo : post.photos) {
			photos.add(url(photo, c));
		}
		o.add("photos", photos);
		JsonArray likes = new JsonArray();
		for (long userId : post.praises) {
			likes.add(userJson(users.get(userId), c));
		}
		o.add("likeUsers", likes);
		o.addProperty("createTime", post.createTime);
		o.addProperty("clicked", c.user != null && post.praises.contains(c.user.id));
		return o;
	}

	private JsonObject tradeJson(Trade t, Call c) {
		JsonObject o = new Gson().toJsonTree(t).getAsJsonObject();
		o.remove("buyerDeleted");
		o.remove("sellerDeleted");
		o.addProperty("photo", url(t.photo, c));
		o.addProperty("customerAvatar", url(t.customerAvatar, c));
		return o;
	}

	// ------------------------------------------------------------------ products

	private List<Product> published() {
		List<Product> out = new ArrayList<Product>();
		for (Product p : products.values()) {
			if (!p.deleted && p.shelfStatus == 1) {
				out.add(p);
			}
		}
		Collections.reverse(out);
		return out;
	}

	private JsonObject index(Call c) {
		List<Product> all = published();
		final double lon = c.qd("lon"), lat = c.qd("lat");
		if (lon != 0 || lat != 0) {
			Collections.sort(all, new Comparator<Product>() {
				@Override
				public int compare(Product a, Product b) {
					return Double.compare(distance(a, lon, lat), distance(b, lon, lat));
				}
			});
		}
		JsonArray rows = new JsonArray();
		for (Product p : all) {
			rows.add(indexJson(p, c));
		}
		JsonObject page = page(asList(rows), c.page());
		JsonObject o = new JsonObject();
		JsonArray topics = new JsonArray();
		JsonArray topicRows = new JsonArray();
		if (c.page() == 1) {
			for (JsonElement t : data.getAsJsonArray("topics")) {
				JsonObject topic = t.getAsJsonObject().deepCopy();
				topic.remove("categoryId");
				topic.addProperty("picture", "");
				topics.add(topic);
				JsonObject row = topic.deepCopy();
				row.addProperty("type", 1);
				topicRows.add(row);
			}
		}
		o.add("list", topicRows);
		o.add("topics", topics);
		o.add("products", page.get("list"));
		return ok(o);
	}

	private static double distance(Product p, double lon, double lat) {
		double x = (p.lon - lon) * Math.cos(Math.toRadians(lat)), y = p.lat - lat;
		return x * x + y * y;
	}

	private static List<JsonElement> asList(JsonArray array) {
		List<JsonElement> out = new ArrayList<JsonElement>();
		for (JsonElement e : array) {
			out.add(e);
		}
		return out;
	}

	private JsonObject topicProducts(Call c, long topicId) {
		for (JsonElement t : data.getAsJsonArray("topics")) {
			if (t.getAsJsonObject().get("id").getAsLong() == topicId) {
				int categoryId = t.getAsJsonObject().get("categoryId").getAsInt();
				JsonArray rows = new JsonArray();
				for (Product p : published()) {
					if (p.categoryId == categoryId) {
						rows.add(indexJson(p, c));
					}
				}
				return ok(rows);
			}
		}
		return fail(404, "专题不存在");
	}

	private JsonObject product(Call c) {
		String[] p = c.path;
		String m = c.method;
		if (p.length == 1) {
			return "POST".equals(m) ? release(c, null) : search(c);
		}
		switch (p[1]) {
		case "mine":
			return mine(c);
		case "collection":
			return collection(c);
		case "hot":
			return hot();
		case "map":
			return map(c);
		default:
			break;
		}
		Product product = products.get(longOf(p[1]));
		if (product == null || product.deleted) {
			return fail(404, "该玩点不存在");
		}
		if (p.length == 2) {
			switch (m) {
			case "GET":
				return detail(c, product);
			case "PUT":
				return release(c, product);
			default:
				if (c.user == null) {
					return LOGIN_FIRST;
				}
				if (product.ownerId != c.user.id) {
					return fail(403, "只能删除自己的玩点");
				}
				product.deleted = true;
				return ok(null);
			}
		}
		if ("collect".equals(p[2])) {
			if (c.user == null) {
				return LOGIN_FIRST;
			}
			LinkedHashSet<Long> mine = favourites.get(c.user.id);
			if (mine == null) {
				favourites.put(c.user.id, mine = new LinkedHashSet<Long>());
			}
			if ("PUT".equals(m)) {
				mine.add(product.id);
			} else {
				mine.remove(product.id);
			}
			return ok(null);
		}
		return sharePost(c, product);
	}

	private JsonObject search(Call c) {
		String term = c.q("term");
		int categoryId = (int) c.qd("categoryId");
		if (!term.isEmpty() && c.page() == 1) {
			Integer count = searchTerms.remove(term);
			searchTerms.put(term, count == null ? 1 : count + 1);
		}
		List<JsonElement> rows = new ArrayList<JsonElement>();
		for (Product p : published()) {
			boolean match = term.isEmpty() ? p.categoryId == categoryId
					: (p.name + " " + p.area + " " + p.subhead).toLowerCase().contains(term.toLowerCase());
			if (match) {
				rows.add(indexJson(p, c));
			}
		}
		return ok(wrap("products", page(rows, c.page())));
	}

	/** The most searched words, most recent first among equals. */
	private JsonObject hot() {
		List<Map.Entry<String, Integer>> entries = new ArrayList<Map.Entry<String, Integer>>(searchTerms.entrySet());
		Collections.reverse(entries);
		Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		JsonArray list = new JsonArray();
		for (int i = 0; i < Math.min(10, entries.size()); i++) {
			list.add(entries.get(i).getKey());
		}
		return ok(wrap("list", list));
	}

	private JsonObject map(Call c) {
		double west = c.qd("topLeftLon"), north = c.qd("topLeftLat"), east = c.qd("bottomRightLon"), south = c.qd("bottomRightLat");
		JsonArray rows = new JsonArray();
		for (Product p : published()) {
			if (p.lat <= north && p.lat >= south && p.lon >= west && p.lon <= east) {
				rows.add(info2Json(p, c));
			}
		}
		return ok(wrap("products", rows));
	}

	private JsonObject mine(Call c) {
		if (c.user == null) {
			return LOGIN_FIRST;
		}
		List<JsonElement> rows = new ArrayList<JsonElement>();
		List<Product> all = new ArrayList<Product>(products.values());
		Collections.reverse(all);
		for (Product p : all) {
			if (!p.deleted && p.ownerId == c.user.id) {
				rows.add(info2Json(p, c));
			}
		}
		return ok(page(rows, c.page()));
	}

	private JsonObject collection(Call c) {
		if (c.user == null) {
			return LOGIN_FIRST;
		}
		List<JsonElement> rows = new ArrayList<JsonElement>();
		List<Long> ids = new ArrayList<Long>(favourites.containsKey(c.user.id) ? favourites.get(c.user.id) : new LinkedHashSet<Long>());
		Collections.reverse(ids);
		for (long id : ids) {
			Product p = products.get(id);
			if (!p.deleted) {
				JsonObject row = new JsonObject();
				row.addProperty("id", p.id);
				row.addProperty("area", p.area);
				row.addProperty("name", p.name);
				row.addProperty("subhead", p.subhead);
				row.addProperty("photo", photo(p, c));
				rows.add(row);
			}
		}
		return ok(page(rows, c.page()));
	}

	private JsonObject detail(Call c, Product product) {
		JsonObject o = new JsonObject();
		o.add("product", detailJson(product, c));
		JsonArray latest = new JsonArray();
		List<Post> all = postsOf(product);
		for (int i = 0; i < Math.min(3, all.size()); i++) {
			latest.add(postJson(all.get(i), c));
		}
		o.add("sharePosts", latest);
		JsonArray related = new JsonArray();
		for (Product p : published()) {
			if (p.id != product.id && p.categoryId == product.categoryId && related.size() < 4) {
				related.add(info2Json(p, c));
			}
		}
		o.add("relatedProducts", related);
		return ok(o);
	}

	/** POST /product creates a product for the session user; PUT /product/{id} updates the owner's one. */
	private JsonObject release(Call c, Product product) {
		if (c.user == null) {
			return LOGIN_FIRST;
		}
		if (product != null && product.ownerId != c.user.id) {
			return fail(403, "只能修改自己的玩点");
		}
		String name = c.s("name");
		if (name == null || name.trim().isEmpty()) {
			return fail(400, "店名不能为空");
		}
		if (product == null) {
			product = new Product();
			product.id = id();
			product.ownerId = c.user.id;
			products.put(product.id, product);
		}
		product.name = name;
		product.photos = c.list("photos");
		product.slogan = c.s("slogan");
		product.sellPoint = c.s("sellPoint");
		product.area = c.s("area");
		product.subhead = c.s("subhead");
		product.categoryId = (int) c.d("categoryId");
		product.telephone = c.s("telephone");
		product.lon = c.d("lon");
		product.lat = c.d("lat");
		product.address = c.s("address");
		product.experienceProjects = c.s("experienceProjects");
		product.tips = c.s("tips");
		product.inventory = (int) c.d("inventory");
		product.price = c.d("price");
		return ok(wrap("product", detailJson(product, c)));
	}

	private List<Post> postsOf(Product product) {
		List<Post> out = new ArrayList<Post>();
		for (Post post : posts.values()) {
			if (post.productId == product.id) {
				out.add(post);
			}
		}
		Collections.reverse(out);
		return out;
	}

	private Post newPost(Product product, User author, Call c) {
		Post post = new Post();
		post.id = id();
		post.productId = product.id;
		post.authorId = author.id;
		post.title = c.s("title");
		post.content = c.s("content");
		post.photos = c.list("photos");
		post.createTime = now();
		posts.put(post.id, post);
		return post;
	}

	private JsonObject sharePost(Call c, Product product) {
		String[] p = c.path;
		String m = c.method;
		if (p.length == 3) {
			if ("GET".equals(m)) {
				List<JsonElement> rows = new ArrayList<JsonElement>();
				for (Post post : postsOf(product)) {
					rows.add(postJson(post, c));
				}
				return ok(page(rows, c.page()));
			}
			if (c.user == null) {
				return LOGIN_FIRST;
			}
			return ok(postJson(newPost(product, c.user, c), c));
		}
		Post post = posts.get(longOf(p[3]));
		if (post == null || post.productId != product.id) {
			return fail(404, "该动态不存在");
		}
		if (p.length == 4 && "GET".equals(m)) {
			return ok(postJson(post, c));
		}
		if (c.user == null) {
			return LOGIN_FIRST;
		}
		if (p.length == 4) {
			if (post.authorId != c.user.id && product.ownerId != c.user.id) {
				return fail(403, "只能删除自己的动态");
			}
			posts.remove(post.id);
		} else if ("PUT".equals(m)) {
			post.praises.add(c.user.id);
		} else {
			post.praises.remove(c.user.id);
		}
		return ok(null);
	}

	// ------------------------------------------------------------------ accounts

	private JsonObject loginCode(Call c) {
		String phone = c.q("cellphone");
		if (!phone.matches("1[3-9]\\d{9}")) {
			return fail(400, "请输入正确的手机号码");
		}
		String code = digits(6);
		loginCodes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis() + CODE_LIFETIME) });
		System.out.println("[sms] " + phone + " 验证码 " + code);
		return ok(null);
	}

	/** The code last sent to this phone, as the SMS would show it; null if none is open. */
	public synchronized String sentCode(String phone) {
		String[] code = loginCodes.get(phone);
		return code == null ? null : code[0];
	}

	private JsonObject login(Call c) {
		String phone = c.s("loginName");
		String[] code = phone == null ? null : loginCodes.get(phone);
		if (code == null || !code[0].equals(c.s("verifyCode")) || Long.parseLong(code[1]) < System.currentTimeMillis()) {
			return fail(400, "验证码错误或已过期");
		}
		loginCodes.remove(phone);
		User user = null;
		for (User u : users.values()) {
			if (phone.equals(u.loginName)) {
				user = u;
			}
		}
		if (user == null) {
			user = newUser();
			user.loginName = phone;
			user.cellphone = phone;
			user.name = "用户" + phone.substring(phone.length() - 4);
		}
		return loggedIn(user, c);
	}

	private JsonObject loginThird(Call c) {
		int openType = (int) c.d("openType");
		String openId = c.s("openId");
		if (openId == null || openId.isEmpty() || (openType != 1 && openType != 2) || c.s("accessToken") == null) {
			return fail(400, "第三方登录失败");
		}
		User user = null;
		for (User u : users.values()) {
			if (u.openType == openType && openId.equals(u.openId)) {
				user = u;
			}
		}
		if (user == null) {
			user = newUser();
			user.openType = openType;
			user.openId = openId;
			user.name = (openType == 1 ? "微信用户" : "QQ用户") + user.id;
		}
		return loggedIn(user, c);
	}

	private User newUser() {
		User user = new User();
		user.id = id();
		users.put(user.id, user);
		return user;
	}

	/** Starts the user's session, cookie SESSION; one per user, so a new login ends the older one. */
	private JsonObject loggedIn(User user, Call c) {
		user.deviceToken = c.s("deviceToken");
		user.osType = c.s("osType");
		sessions.values().removeAll(Collections.singleton(user.id));
		String token = md5(user.id + ":" + random.nextLong());
		sessions.put(token, user.id);
		c.exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + token + "; Path=/; HttpOnly");
		return ok(wrap("user", userJson(user, c)));
	}

	private JsonObject user(Call c) {
		if (c.user == null) {
			return LOGIN_FIRST;
		}
		if ("PUT".equals(c.method)) {
			if (c.s("name") != null) {
				c.user.name = c.s("name");
			}
			if (c.body.has("gender")) {
				c.user.gender = (int) c.d("gender");
			}
			if (c.s("avatar") != null) {
				c.user.avatar = c.s("avatar");
			}
			if (c.s("cellphone") != null && !c.user.openId.isEmpty()) {
				c.user.cellphone = c.s("cellphone");
			}
		}
		return ok(wrap("user", userJson(c.user, c)));
	}

	/** WeChat's sign-in server: a code for a WeChat user, then the token for that code. */
	private void weixin(Call c) throws IOException {
		JsonObject o = new JsonObject();
		String last = c.path[c.path.length - 1];
		// Any openid in the query gets a code at once, while WeChat hands out a code only after
		// the user approves in its app.
		if ("authorize".equals(last) && !c.q("openid").isEmpty()) {
			String code = md5(c.q("openid") + random.nextLong()).substring(0, 16);
			weixinCodes.put(code, c.q("openid"));
			o.addProperty("code", code);
		} else if ("access_token".equals(last) && weixinCodes.containsKey(c.q("code"))) {
			o.addProperty("access_token", md5(c.q("code") + random.nextLong()));
			o.addProperty("expires_in", 7200);
			o.addProperty("openid", weixinCodes.remove(c.q("code")));
			o.addProperty("scope", "snsapi_userinfo");
		} else {
			o.addProperty("errcode", 40029);
			o.addProperty("errmsg", "invalid code");
		}
		send(c.exchange, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ------------------------------------------------------------------ trades

	private JsonObject trade(Call c) {
		if (c.user == null) {
			return LOGIN_FIRST;
		}
		String[] p = c.path;
		if (p.length == 1) {
			return trades(c);
		}
		if ("confirm".equals(p[1])) {
			for (Trade t : trades.values()) {
				if (t.status == 1 && t.sellerId == c.user.id && t.verifyCode.equals(c.s("code"))) {
					t.status = 2;
					t.completeTime = t.updateTime = now();
					return ok(tradeJson(t, c));
				}
			}
			return fail(404, "订单不存在或已取消");
		}
		Trade t = trades.get(longOf(p[1]));
		if (t == null) {
			return fail(404, "订单不存在");
		}
		String action = p.length > 2 ? p[2] : "";
		if ("DELETE".equals(c.method) && action.isEmpty()) {
			if (t.sellerId != c.user.id || t.status != 4) {
				return fail(400, "该订单不是已退款订单，无法删除");
			}
			t.sellerDeleted = true;
			return ok(null);
		}
		if (t.customerId != c.user.id) {
			return fail(403, "不是您的订单");
		}
		switch (action) {
		case "delete":
			if (t.status == 1) {
				return fail(400, "不能删除该订单!");
			}
			t.buyerDeleted = true;
			return ok(null);
		case "cancel":
			if (t.status != 1) {
				return fail(400, "该订单不能退订");
			}
			t.status = 5;
			t.customerName = c.s("customerName");
			t.customerCellphone = c.s("customerCellphone");
			t.updateTime = now();
			products.get(t.productId).inventory += t.count;
			return ok(tradeJson(t, c));
		default:
			if (t.status != 2) {
				return fail(400, "该订单不能评价");
			}
			newPost(products.get(t.productId), c.user, c);
			t.status = 3;
			t.updateTime = now();
			return ok(tradeJson(t, c));
		}
	}

	private JsonObject trades(Call c) {
		int ownerType = (int) c.qd("ownerType");
		int soldStatus = (int) c.qd("soldStatus");
		String month = c.q("month");
		List<JsonElement> rows = new ArrayList<JsonElement>();
		double income = 0;
		List<Trade> all = new ArrayList<Trade>(trades.values());
		Collections.reverse(all);
		for (Trade t : all) {
			boolean mine = ownerType == 2 ? t.sellerId == c.user.id && !t.sellerDeleted : t.customerId == c.user.id && !t.buyerDeleted;
			if (ownerType == 2 && soldStatus == 1) {
				mine &= t.status == 1 || t.status == 4;
			} else if (ownerType == 2) {
				mine &= (t.status == 2 || t.status == 3) && inMonth(t.completeTime, month);
				income += mine ? t.totalPrice : 0;
			}
			if (mine) {
				rows.add(tradeJson(t, c));
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("income", income);
		o.add("trades", page(rows, c.page()));
		return ok(o);
	}

	/** month is "yyyy-M-d"; an empty one takes every month. */
	private static boolean inMonth(String time, String month) {
		if (month.isEmpty()) {
			return true;
		}
		String[] ym = month.split("-");
		return time != null && ym.length >= 2
				&& time.startsWith(String.format("%04d-%02d", Integer.parseInt(ym[0]), Integer.parseInt(ym[1])));
	}

	/** POST books a new trade; PUT pays again for an unpaid one. Either answers the pay order. */
	private JsonObject prepay(Call c) {
		if (c.user == null) {
			return LOGIN_FIRST;
		}
		int payType = (int) c.d("payType");
		if (payType != 2 && payType != 3) {
			return fail(400, "不支持的支付方式");
		}
		Trade t;
		if ("PUT".equals(c.method)) {
			t = trades.get(c.l("tradeId"));
			if (t == null || t.customerId != c.user.id || t.status != 0) {
				return fail(400, "该订单不能支付");
			}
		} else {
			Product p = products.get(c.l("productId"));
			int count = (int) c.d("count");
			if (p == null || p.deleted) {
				return fail(404, "该玩点不存在");
			}
			if (count < 1 || p.inventory < count) {
				return fail(400, "库存不足");
			}
			t = new Trade();
			t.id = id();
			t.productId = p.id;
			t.productName = p.name;
			t.area = p.area;
			t.subhead = p.subhead;
			t.photo = p.photos.isEmpty() ? "" : p.photos.get(0);
			t.price = p.price;
			t.count = count;
			t.totalPrice = p.price * count;
			t.sellerId = p.ownerId;
			t.customerId = c.user.id;
			t.customerName = c.s("customerName");
			t.customerCellphone = c.s("customerCellphone");
			t.customerAvatar = c.user.avatar;
			t.createTime = t.updateTime = now();
			trades.put(t.id, t);
		}
		t.payType = payType;
		t.payCode = "SELENE" + t.id;
		JsonObject o = new JsonObject();
		if (payType == 2) {
			String order = "partner=\"selene\"&out_trade_no=\"" + t.payCode + "\"&subject=\"" + t.productName
					+ "\"&total_fee=\"" + String.format("%.2f", t.totalPrice) + "\"";
			// This MD5 covers the order text alone, while Alipay's MD5 signature also takes the
			// merchant's key, so Alipay would not accept this order.
			o.addProperty("alipay_order_info", order + "&sign=\"" + md5(order) + "\"&sign_type=\"MD5\"");
		} else {
			JsonObject wx = new JsonObject();
			wx.addProperty("appid", "selene");
			wx.addProperty("partnerid", "selene");
			wx.addProperty("prepayid", t.payCode);
			wx.addProperty("noncestr", digits(16));
			wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			wx.addProperty("packageValue", "Sign=WXPay");
			// The sign is the MD5 of this object's JSON text, while WeChat Pay signs the sorted
			// key=value pairs with the merchant's API key, so WeChat Pay would not accept it.
			wx.addProperty("sign", md5(wx.toString()));
			o.add("wx_prepay_order", wx);
		}
		return ok(o);
	}

	/**
	 * Marks an unpaid trade paid, as the payment provider's notice would, and gives it its
	 * 12-digit verify code. The pay stand-ins never do this: only a test's own call does.
	 */
	public synchronized String markPaid(long tradeId) {
		Trade t = trades.get(tradeId);
		if (t == null || t.status != 0) {
			return null;
		}
		String code;
		do {
			code = digits(12);
		} while (codeTaken(code));
		t.status = 1;
		t.payStatus = 1;
		t.payTime = t.updateTime = now();
		t.verifyCode = code;
		Product p = products.get(t.productId);
		p.inventory -= t.count;
		p.tradeCount++;
		return code;
	}

	private boolean codeTaken(String code) {
		for (Trade t : trades.values()) {
			if (code.equals(t.verifyCode) && t.status == 1) {
				return true;
			}
		}
		return false;
	}
}
