// Stand-in for the app's back-end server (not available): a small HTTP server on this machine
// (JDK com.sun.net.httpserver). It keeps users, tokens, feedback, mail addresses, instructions,
// uploads and the SMS gateway's messages in memory, serves the catalogues of
// stubserver/data.json paged by offset/count, generated images, and the web pages the app loads.
// Run standalone: java -cp <classes>:<android-all jar (org.json)> stubserver.LocalServer [port]
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LocalServer implements HttpHandler {

	private static LocalServer started;
	private HttpServer server;
	private final JSONObject data;
	private final List<JSONObject> users;
	private final List<JSONObject> instructions = new ArrayList<>();
	private final List<JSONObject> feedback = new ArrayList<>();
	private final Map<String, List<JSONObject>> media = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<String, String> sms = new HashMap<>();
	private int nextId = 1000;

	public LocalServer() throws Exception {
		data = new JSONObject(new String(LocalServer.class.getResourceAsStream("/stubserver/data.json").readAllBytes(), UTF_8));
		users = rows("users");
		JSONObject m = data.getJSONObject("media");
		for (Iterator<String> it = m.keys(); it.hasNext();) {
			String key = it.next();
			media.put(key, list(m.getJSONArray(key)));
		}
	}

	public static void main(String[] args) throws Exception {
		new LocalServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
	}

	// Starts one server on the port, once per class loader. A port already bound (say by the
	// server of another Robolectric sandbox) is left serving, and null is returned.
	public static synchronized LocalServer ensureStarted(int port) {
		if (started == null) {
			try {
				LocalServer s = new LocalServer();
				s.start(port);
				started = s;
			} catch (IOException e) {
				// port in use
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return started;
	}

	// The last text message the SMS gateway took for this phone.
	public void start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
		synchronized (LocalServer.class) {
			if (started == this) {
				started = null;
			}
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), html;
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> up = new LinkedHashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, up);
			} else {
				parseForm(new String(body, UTF_8), p);
			}
			if (path.startsWith("/api/")) {
				send(ex, 200, "application/json; charset=utf-8", api(path.substring(5), p, up).toString().getBytes(UTF_8));
			} else if (path.equals("/sms/send")) {
				sms.put(p.get("phone"), p.get("content"));
				send(ex, 200, "application/json; charset=utf-8", result("1", "发送成功").toString().getBytes(UTF_8));
			} else if (path.equals("/sms/last")) {
				send(ex, 200, "text/plain; charset=utf-8", String.valueOf(sms.get(p.get("phone"))).getBytes(UTF_8));
			} else if ((html = page(path)) != null) {
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
			} else {
				String file = path.startsWith("/Public/") ? path.substring(7) : path;
				if (files.containsKey(file)) {
					send(ex, 200, file.endsWith(".mp4") ? "video/mp4" : "image/jpeg", files.get(file));
				} else if (file.endsWith(".png") || file.endsWith(".jpg")) {
					send(ex, 200, "image/png", png(file));
				} else if (file.endsWith(".mp4")) {
					send(ex, 200, "video/mp4", new byte[0]);
				} else {
					send(ex, 404, "text/plain", "not found".getBytes());
				}
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private Object api(String name, Map<String, String> p, Map<String, byte[]> up) throws Exception {
		JSONObject user = find(users, "token", p.get("token"));
		JSONObject u;
		switch (name) {
		case "register":
			if (find(users, "phonenum", p.get("phone")) != null) {
				return result("0", "该手机号已注册");
			}
			u = new JSONObject().put("id", "" + nextId++).put("username", p.get("nickname"))
					.put("phonenum", p.get("phone")).put("password", p.get("password")).put("intro", "").put("mail", "");
			users.add(u.put("headpic", "/Uploads/head/" + u.get("id") + ".jpg"));
			return result("1", "注册成功");
		case "login":
			u = find(users, "phonenum", p.get("phone"));
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				return result("0", "用户名或密码错误");
			}
			u.put("token", UUID.randomUUID().toString());
			return userReply(u);
		case "loginByToken":
			if (user == null || !user.getString("phonenum").equals(p.get("phone"))) {
				return result("0", "登录已失效，请重新登录");
			}
			return userReply(user);
		case "resetPassword":
			u = find(users, "phonenum", p.get("phone"));
			if (u == null) {
				return result("0", "该手机号未注册");
			}
			u.put("password", p.get("password"));
			return result("1", "密码已重置");
		case "farms":
			return page(rows("farms"), p);
		case "greenhouses":
			return page(filter(rows("greenhouses"), "farm_id", p.get("farm_id")), p);
		case "trees":
			return page(rows("trees"), p);
		case "treeOffers":
			return page(filter(rows("treeOffers"), "tree_id", p.get("tree_id")), p);
		case "poultry":
			return page(rows("poultry"), p);
		case "poultryOffers":
			return page(filter(rows("poultryOffers"), "poultry_id", p.get("poultry_id")), p);
		case "products":
			return page(filter(rows("products"), "category", p.get("category")), p);
		case "farmMedia":
			return page(media("farm:" + p.get("farm_id")), p);
		case "plotMedia":
			return page(media("plot:" + p.get("id")), p);
		case "treeMedia":
			return page(media("tree:" + p.get("id")), p);
		case "poultryMedia":
			return page(media("poultry:" + p.get("id")), p);
		case "instructionMedia":
			return page(media("instr:" + p.get("i_id")), p);
		case "uploadInstruction":
			u = find(instructions, "id", p.get("instrId"));
			if (u == null) {
				return result("0", "指令不存在");
			}
			for (byte[] f : up.values()) {
				addMedia("instr:" + u.get("id"), store("/Uploads/instr/", ".jpg", f));
			}
			u.put("is_done", "1").put("mark", p.get("remark"));
			return result("1", "上传成功");
		case "uploadVideo":
			u = result("1", "上传成功");
			for (byte[] f : up.values()) {
				u.put("url", store("/Uploads/video/", ".mp4", f));
				if (p.containsKey("media")) {
					addMedia(p.get("media"), u.getString("url"));
				}
			}
			return u;
		case "checkUpdate":
			String latest = data.getString("app_version");
			return result("1", "").put("version", latest).put("hasNew", latest.compareTo(String.valueOf(p.get("version"))) > 0 ? "1" : "0");
		}
		// the calls below act for the user of the token
		if (user == null && name.startsWith("my")) {
			return new JSONArray();		// a guest has no leases
		}
		if (user == null) {
			return result("0", "请先登录");
		}
		String userId = user.getString("id");
		switch (name) {
		case "logout":
			user.put("token", "");
			return result("1", "已退出登录");
		case "changePassword":
			if (!user.getString("password").equals(p.get("oldPwd"))) {
				return result("0", "原密码错误");
			}
			user.put("password", p.get("newPwd"));
			return result("1", "修改成功");
		case "feedback":
			feedback.add(new JSONObject().put("user_id", userId).put("content", p.get("content")).put("datetime", now()));
			return result("1", "感谢您的反馈");
		case "getMailAddr":
			return result("1", user.optString("mail"));
		case "saveMailAddr":
			user.put("mail", p.get("address"));
			return result("1", "保存成功");
		case "myFarms":
		case "myTrees":
		case "myPoultry":
			return page(filter(rows(name), "user_id", userId), p);
		case "sendInstruction":
			JSONObject lease = find(filter(rows("myFarms"), "user_id", userId), "id", p.get("id"));
			if (lease == null) {
				return result("0", "没有找到您租种的地块");
			}
			String id = "" + nextId++;
			instructions.add(0, new JSONObject().put("id", id).put("i_id", id).put("farm_id", lease.get("farm_id"))
					.put("user_id", userId).put("username", user.get("username")).put("phonenum", user.get("phonenum"))
					.put("instruction", p.get("instruction")).put("farm_area_name", lease.get("farm_area_name"))
					.put("plot_serial_num", lease.get("plot_serial_num")).put("buy_area", lease.get("buy_area"))
					.put("datetime", now()).put("is_done", "0").put("mark", ""));
			return result("1", "指令已发送，农场会尽快处理");
		case "instructions":
			return page(filter(filter(instructions, "user_id", userId), "farm_id", p.get("farm_id")), p);
		case "uploadHeadPic":
			for (byte[] f : up.values()) {
				files.put(user.getString("headpic"), f);
			}
			return result("1", "上传成功").put("headpic", user.get("headpic"));
		}
		return result("0", "未知接口：" + name);
	}

	// ---------- web pages ----------

	private String page(String path) throws Exception {
		switch (path) {
		case "/home.html":
			JSONArray farms = data.getJSONArray("farms");
			StringBuilder b = new StringBuilder("<script>var farms=" + farms + ";"
					+ "function go(path,farm){jsObj.changePage(JSON.stringify({type:'changePage',path:path}),farm,'');}"
					+ "function openFarm(i){go('com.alledor.activity.FarmDetailPageViewerActivity',JSON.stringify(farms[i]));}"
					+ "</script><h3>推荐农场</h3>");
			for (int i = 0; i < farms.length(); i++) {
				JSONObject f = farms.getJSONObject(i);
				b.append("<p onclick=\"openFarm(" + i + ")\"><img src=\"" + f.optString("icon_url") + "\" width=\"64\"/> <b>"
						+ f.optString("farm_name") + "</b> " + f.optString("farm_content_type") + "<br/>" + f.optString("address") + "</p>");
			}
			b.append("<h3 onclick=\"go('com.alledor.activity.AgriculturemarketActivity','')\">农资商城：种子 · 化肥 · 农具</h3>");
			return html("归田农场", b.toString());
		case "/Home/Index/agreement_login":
			return html("用户服务协议", "<p>注册和登录即表示您同意使用手机号作为账号，并妥善保管密码。</p>"
					+ "<p>您租种的地块、果树和家禽的照片与视频仅对您本人展示。</p>");
		case "/Home/Index/agreement_buy":
			return html("租赁与购买说明", "<p>大棚按平方米起租，果树、家禽按棵、只租赁，租期见各商品说明。</p>"
					+ "<p>租期内农场代为种植和饲养，您可随时发送指令并查看照片与视频。租期届满后租赁自动结束。</p>");
		case "/Home/MobileWebview/showTaoYuanMing":
			return html("陶渊明", "<h3>归园田居</h3><p>种豆南山下，草盛豆苗稀。<br/>晨兴理荒秽，带月荷锄归。<br/>"
					+ "道狭草木长，夕露沾我衣。<br/>衣沾不足惜，但使愿无违。</p>");
		case "/Home/Welcome/index":
			return html("欢迎", "<h2>归田农场</h2><p>租一块田，种一份心情。</p>");
		}
		if (path.startsWith("/Home/MobileWebview/showFarmInfo/")) {
			JSONObject f = find(rows("farms"), "farm_id", seg(path, "farm_id"));
			return f == null ? html("农场简介", "<p>农场不存在</p>") : html(f.optString("farm_name"),
					"<img src=\"" + f.optString("icon_url") + "\" width=\"100%\"/><h3>" + f.optString("farm_name") + "</h3><p>"
					+ f.optString("intro") + "</p><p>类型：" + f.optString("farm_type") + "（" + f.optString("farm_content_type")
					+ "）</p><p>面积：" + f.optString("area") + "</p><p>营业时间：" + f.optString("business_time")
					+ "</p><p>电话：" + f.optString("tel_num") + "</p><p>地址：" + f.optString("address") + "</p>");
		}
		if (path.startsWith("/nz/sheet_zhongzi/")) {
			JSONObject u = find(users, "id", seg(path, "userId"));
			JSONObject pr = find(rows("products"), "id", seg(path, "seed_id"));
			return html("订单确认", "<p>用户：" + (u == null ? "" : esc(u.optString("username"))) + "</p><p>商品："
					+ (pr == null ? "" : pr.optString("name")) + "</p><p>数量：" + esc(seg(path, "count"))
					+ "</p><p>金额：￥" + esc(seg(path, "money")) + "</p>");
		}
		String id = path.startsWith("/nz/seedindex/") ? seg(path, "seed_id") : path.startsWith("/nz/fertlizerindex/")
				? seg(path, "fertilizer_id") : path.startsWith("/nz/farmtoolindex/") ? seg(path, "tool_id") : null;
		if (id == null) {
			return null;
		}
		JSONObject pr = find(rows("products"), "id", id);
		return pr == null ? html("商品", "<p>商品不存在</p>") : html(pr.optString("name"),
				"<img src=\"" + pr.optString("pic1") + "\" width=\"100%\"/><h3>" + pr.optString("name") + "</h3><p>"
				+ pr.optString("description") + "</p><p>价格：￥" + pr.optString("price") + "　已售" + pr.optString("sales")
				+ "</p>数量：<input id=\"count\" type=\"number\" value=\"1\" min=\"1\"/> <button onclick=\"jsObj.buynow('"
				+ pr.optString("price") + "',document.getElementById('count').value)\">立即购买</button>");
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/>"
				+ "<title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// the value that follows segment `name` in a path such as /farm_id/3
	private static String seg(String path, String name) {
		String[] s = path.split("/");
		for (int i = 0; i + 1 < s.length; i++) {
			if (s[i].equals(name)) {
				return s[i + 1];
			}
		}
		return "";
	}

	// a plain picture in a colour taken from the path, for images that were not uploaded
	private static byte[] png(String path) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 255) / 255f, 0.45f, 0.85f)));
		g.fillRect(0, 0, 160, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---------- data ----------

	private List<JSONObject> rows(String table) throws Exception {
		return list(data.getJSONArray(table));
	}

	private static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static List<JSONObject> filter(List<JSONObject> rows, String key, String value) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject o : rows) {
			if (o.optString(key).equals(value)) {
				l.add(o);
			}
		}
		return l;
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		List<JSONObject> l = value == null || value.isEmpty() ? new ArrayList<JSONObject>() : filter(rows, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	// rows[offset, offset+count)
	private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
		int from = Math.min(rows.size(), p.containsKey("offset") ? Integer.parseInt(p.get("offset")) : 0);
		int to = p.containsKey("count") ? Math.min(rows.size(), from + Integer.parseInt(p.get("count"))) : rows.size();
		return new JSONArray(rows.subList(from, to));
	}

	private List<JSONObject> media(String key) {
		return media.computeIfAbsent(key, k -> new ArrayList<>());
	}

	private void addMedia(String key, String url) throws Exception {
		media(key).add(new JSONObject().put("url", url).put("thumbnail", url.endsWith(".mp4") ? "/img/video.png" : url)
				.put("date", now().substring(0, 10)));
	}

	private String store(String dir, String ext, byte[] bytes) {
		String path = dir + nextId++ + ext;
		files.put(path, bytes);
		return path;
	}

	private static JSONObject userReply(JSONObject u) throws Exception {
		JSONObject r = result("1", "登录成功");
		for (String key : new String[] { "id", "username", "phonenum", "intro", "headpic", "token" }) {
			r.put(key, u.opt(key));
		}
		return r;
	}

	private static JSONObject result(String status, String errorMsg) throws Exception {
		return new JSONObject().put("status", status).put("errorMsg", errorMsg);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------- HTTP ----------

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
		}
	}

	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

	// text fields go to p, file fields (those with a filename) to files
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) {
				continue;
			}
			byte[] value = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
			if (part.substring(0, h).contains("filename=")) {
				files.put(m.group(1), value);
			} else {
				p.put(m.group(1), new String(value, UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
