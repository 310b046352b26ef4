// Stand-in for the app's back-end server, which can't be had: a JDK HttpServer on a free loopback port.
// GET /<action>?... answers the app's ApiClient, POST /<ws>/<method> with arg0 JSON its web-service
// calls, multipart POSTs its uploads, and GET /upload/... the stored images. The store is in memory,
// seeded from stubs/server/seed.json; every answer is computed from the store and the request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

public class StandInServer {
	private final HttpServer http;
	public final String base;
	public final JSONObject school, cameras, app;
	public final JSONArray users, classes, notices, attendance;
	/** Photos, newest last; each keeps its receivers and the users who liked it. */
	public final List<JSONObject> photos = new ArrayList<JSONObject>();
	public final List<JSONObject> messages = new ArrayList<JSONObject>();
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** Stored files by path, such as upload/2/header/header48x48.jpg. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The open session's sn of each user id. */
	public final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> devices = new HashMap<String, String>();
	/** Each request's method and URL, in the order they came. */
	public final List<String> requests = new ArrayList<String>();
	private int nextId = 1;

	public static StandInServer start() throws Exception {
		return new StandInServer();
	}

	private StandInServer() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
				StandardCharsets.UTF_8));
		school = seed.getJSONObject("school");
		cameras = seed.getJSONObject("cameras");
		app = seed.getJSONObject("app");
		users = seed.getJSONArray("users");
		classes = seed.getJSONArray("classes");
		notices = seed.getJSONArray("notices");
		attendance = seed.getJSONArray("attendance");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		files.put("upload/organization/" + school.getString("SchoolID") + "/header150x150.png", image(Color.ORANGE));
		for (int i = 0; i < classes.length(); i++) {
			files.put("upload/circle/" + classes.getJSONObject(i).getString("gid") + "/header128x128.jpg", image(Color.GREEN));
		}
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			user.put("refreshCount", 0);
			files.put("upload/" + user.getString("UserID") + "/header/header48x48.jpg", image(Color.CYAN));
		}
		JSONArray seedPhotos = seed.getJSONArray("photos");
		for (int i = 0; i < seedPhotos.length(); i++) {
			JSONObject p = seedPhotos.getJSONObject(i);
			addPhoto(p.getString("UserID"), p.getString("circleId"), p.getString("startTime"),
					p.getString("infoStreamContent"), p.getString("publicLevel"), p.getJSONArray("receivers"),
					image(new Color(60 * i, 120, 200)), "0");
		}
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			}
			exchange.close();
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	private static byte[] image(Color color) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	private void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring(1);
		byte[] body = readAll(ex.getRequestBody());
		Map<String, String> params = new HashMap<String, String>();
		byte[] upload = null;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (ex.getRequestURI().getRawQuery() != null) {
			params.putAll(form(ex.getRequestURI().getRawQuery()));
		}
		if (type != null && type.startsWith("multipart/form-data")) {
			upload = multipart(body, type.substring(type.indexOf("boundary=") + 9), params);
		} else if (body.length > 0) {
			params.putAll(form(new String(body, StandardCharsets.UTF_8)));
		}
		String action = path.substring(path.lastIndexOf('/') + 1);
		if (params.containsKey("arg0")) {
			JSONObject arg0 = new JSONObject(params.get("arg0"));
			for (String key : keys(arg0)) {
				params.put(key, arg0.getString(key));
			}
		}
		byte[] reply;
		synchronized (this) {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			reply = "GET".equals(ex.getRequestMethod()) && files.containsKey(path) ? files.get(path)
					: answer(action, params, upload);
		}
		if (reply == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.sendResponseHeaders(200, reply.length);
		ex.getResponseBody().write(reply);
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> form(String text) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	/** Puts the text fields into params; returns the file part's bytes, or null. */
	private static byte[] multipart(byte[] body, String boundary, Map<String, String> params) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		byte[] file = null;
		for (String part : text.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0) {
				continue;
			}
			String head = part.substring(0, split);
			String value = part.substring(split + 4, part.length() - 2);
			int nameAt = head.indexOf("name=\"") + 6;
			String name = head.substring(nameAt, head.indexOf('"', nameAt));
			if (head.contains("filename=")) {
				file = value.getBytes(StandardCharsets.ISO_8859_1);
			} else {
				params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private static List<String> keys(JSONObject o) {
		List<String> keys = new ArrayList<String>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			keys.add(it.next());
		}
		return keys;
	}

	public JSONObject user(String uid) throws JSONException {
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("UserID").equals(uid)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject photo(String id) throws JSONException {
		for (JSONObject p : photos) {
			if (p.getString("infoStreamID").equals(id)) {
				return p;
			}
		}
		return null;
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	public JSONObject addPhoto(String uid, String circleId, String startTime, String content, String publicLevel,
			JSONArray receivers, byte[] picture, String sourceId) throws JSONException {
		String id = String.valueOf(nextId++);
		String name = "upload/timenoteImage/" + uid + "/" + startTime.replace("-", "") + "/" + id + ".jpg";
		files.put(name, picture);
		files.put(name.replace("timenoteImage", "detailImage"), picture);
		JSONObject user = user(uid);
		JSONObject p = new JSONObject().put("UserID", uid).put("NiCheng", user.getString("NiCheng"))
				.put("startTime", startTime).put("infoStreamID", id).put("infoStreamContent", content)
				.put("source", "Android").put("SourceInfoStreamID", sourceId).put("publicLevel", publicLevel)
				.put("fileUrl", base + name).put("circleId", circleId).put("receivers", receivers)
				.put("likes", new JSONArray()).put("seq", Integer.parseInt(id));
		photos.add(p);
		return p;
	}

	private static boolean has(JSONArray array, String value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			if (array.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** Whether uid may see photo p: its owner, a receiver, or anyone when it is public. */
	private static boolean visible(JSONObject p, String uid) throws JSONException {
		return p.getString("publicLevel").equals("1") || p.getString("UserID").equals(uid)
				|| has(p.getJSONArray("receivers"), uid);
	}

	private static String json(Object o) {
		return o.toString();
	}

	private byte[] answer(String action, Map<String, String> p, byte[] upload) throws Exception {
		String reply = reply(action, p, upload);
		return reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
	}

	private String reply(String action, Map<String, String> p, byte[] upload) throws Exception {
		JSONObject ok = new JSONObject().put("state", 1);
		String uid = p.containsKey("uid") ? p.get("uid") : p.get("keyUid");
		JSONObject me = uid == null ? null : user(uid);
		switch (action) {
		case "userLogin": {
			JSONObject user = null;
			for (int i = 0; i < users.length(); i++) {
				if (users.getJSONObject(i).getString("UserName").equals(p.get("UserName"))) {
					user = users.getJSONObject(i);
				}
			}
			if (user == null || !user.getString("pwd").equals(p.get("UserPwd"))) {
				return json(new JSONObject().put("state", -1).put("desc", "帐号或密码错误").put("data", ""));
			}
			String id = user.getString("UserID");
			String device = p.get("keyDeviceToken");
			if (sessions.containsKey(id) && !device.equals(devices.get(id))) {
				return json(new JSONObject().put("state", 0).put("desc", "该帐号已在其他设备登录").put("data", id));
			}
			String sn = UUID.randomUUID().toString();
			sessions.put(id, sn);
			devices.put(id, device);
			JSONArray groups = new JSONArray();
			JSONArray mine = user.getJSONArray("classes");
			for (int i = 0; i < classes.length(); i++) {
				if (has(mine, classes.getJSONObject(i).getString("gid"))) {
					groups.put(classes.getJSONObject(i));
				}
			}
			return json(new JSONObject().put("state", 1).put("sn", sn).put("data", new JSONObject()
					.put("RoleType", user.getString("RoleType")).put("UserID", id).put("NiCheng", user.getString("NiCheng"))
					.put("refreshCount", user.getInt("refreshCount")).put("MsGroup", groups)));
		}
		case "kickUser":
			sessions.remove(uid);
			devices.remove(uid);
			return json(ok);
		case "keepLink":
			if (p.get("sn").equals(sessions.get(uid))) {
				return json(ok.put("desc", "在线"));
			}
			return json(new JSONObject().put("state", -4).put("desc", "您的帐号已在其他设备登录"));
		case "version1UpdatePwd":
			if (me == null) {
				return json(new JSONObject().put("state", 0));
			}
			me.put("pwd", p.get("newPwd"));
			return json(ok);
		case "version1GetUserInfo": {
			JSONObject info = ok.put("UserID", uid).put("niCheng", me.getString("NiCheng"))
					.put("UserName", me.getString("UserName")).put("refreshCount", me.getInt("refreshCount"));
			JSONObject latest = null;
			for (int i = 0; i < notices.length(); i++) {
				JSONObject n = notices.getJSONObject(i);
				if (latest == null || n.getString("PublicDate").compareTo(latest.getString("PublicDate")) > 0) {
					latest = n;
				}
			}
			if (latest != null) {
				info.put("noticeID", latest.getString("noticeID")).put("PublicDate", latest.getString("PublicDate"))
						.put("Title", latest.getString("Title"));
			}
			return json(info);
		}
		case "version1GetSchoolInfo":
			return json(ok.put("SchoolID", school.getString("SchoolID")).put("SchoolName", school.getString("SchoolName"))
					.put("SchoolDesc", school.getString("SchoolDesc")));
		case "getAppInfo":
			byte[] apk = new byte[8192];
			byte[] version = ("Kindergarten " + app.getString("version_code")).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(version, 0, apk, 0, version.length);
			files.put("download/Kindergarten.apk", apk);
			return json(new JSONObject().put("statusCode", 200).put("data", new JSONObject()
					.put("download_url", base + "download/Kindergarten.apk").put("version_code", app.getString("version_code"))));
		case "getNotice": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < notices.length(); i++) {
				JSONObject n = notices.getJSONObject(i);
				if (n.getString("noticeType").equals(p.get("noticeType"))) {
					list.add(new JSONObject(n.toString()).put("intState", "1"));
				}
			}
			sortDesc(list, "PublicDate");
			return json(ok.put("data", page(list, p)));
		}
		case "getNotice_Content":
			for (int i = 0; i < notices.length(); i++) {
				if (notices.getJSONObject(i).getString("noticeID").equals(p.get("noticeID"))) {
					return notices.getJSONObject(i).getString("Content");
				}
			}
			return null;
		case "version1GetCardRecode": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < attendance.length(); i++) {
				JSONObject r = attendance.getJSONObject(i);
				if (r.getString("ProfileID").equals(uid)) {
					list.add(new JSONObject(r.toString()).put("SchoolID", school.getString("SchoolID")));
				}
			}
			sortDesc(list, "RecordDate");
			return json(ok.put("data", page(list, p)));
		}
		case "getCameraList": {
			JSONArray list = new JSONArray();
			JSONArray all = cameras.getJSONArray("list");
			for (int i = 0; i < all.length(); i++) {
				if (has(me.getJSONArray("classes"), all.getJSONObject(i).getString("classId"))) {
					list.put(new JSONObject().put("cameraId", all.getJSONObject(i).getString("cameraId"))
							.put("cameraName", all.getJSONObject(i).getString("cameraName")));
				}
			}
			JSONObject reply = new JSONObject().put("access_platform", cameras.getInt("access_platform")).put("cameraList", list);
			if (cameras.getInt("access_platform") == 1) {
				reply.put("accessToken", cameras.getString("accessToken"));
			}
			return json(reply);
		}
		case "version1GetGroupUserById": {
			JSONArray list = new JSONArray();
			for (int i = 0; i < users.length(); i++) {
				JSONObject u = users.getJSONObject(i);
				if (has(u.getJSONArray("classes"), p.get("groupId"))) {
					list.put(new JSONObject().put("UserID", u.getString("UserID")).put("NiCheng", u.getString("NiCheng"))
							.put("refreshCount", String.valueOf(u.getInt("refreshCount"))).put("RoleType", u.getString("RoleType")));
				}
			}
			return json(ok.put("data", list));
		}
		case "timeuploadHeadPhoto.do":
			if (upload == null) {
				return json(new JSONObject().put("state", 0));
			}
			files.put("upload/" + uid + "/header/header48x48.jpg", upload);
			me.put("refreshCount", me.getInt("refreshCount") + 1);
			return json(ok);
		case "leaveMsg":
			for (String to : p.get("keyOpUid").split(",")) {
				messages.add(new JSONObject().put("from", uid).put("to", to).put("content", p.get("keyContent"))
						.put("date", today()).put("seq", nextId++));
			}
			return json(ok);
		default:
			return photoReply(action, p, upload, ok, uid, me);
		}
	}

	private String photoReply(String action, Map<String, String> p, byte[] upload, JSONObject ok, String uid,
			JSONObject me) throws Exception {
		switch (action) {
		case "timeversion1UploadInfoStream.do": {
			if (upload == null) {
				return json(new JSONObject().put("state", 0));
			}
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(upload));
			String content = URLDecoder.decode(p.get("content"), "UTF-8");
			JSONArray receivers = new JSONArray(p.get("receiverUser"));
			for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
				addPhoto(p.get("fromUser"), p.get("circleId"), p.get("startTime"), content, p.get("publicLevel"), receivers,
						readAll(zip), "0");
			}
			return json(ok);
		}
		case "timeversion1CopyInfoStream.do": {
			JSONObject source = photo(p.get("infoStreamId"));
			addPhoto(uid, source.getString("circleId"), today(), source.getString("infoStreamContent"), "0", new JSONArray(),
					files.get(source.getString("fileUrl").substring(base.length())), source.getString("infoStreamID"));
			return json(ok);
		}
		case "version1MyPhoto": {
			String owner = p.get("selectUid");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject ph : photos) {
				boolean own = ph.getString("UserID").equals(owner);
				boolean copy = !ph.getString("SourceInfoStreamID").equals("0");
				boolean shown;
				switch (p.get("type")) {
				case "1": shown = own && copy; break;
				case "2": shown = own && !copy; break;
				case "3": shown = has(ph.getJSONArray("receivers"), owner); break;
				default: shown = own;
				}
				if (shown && visible(ph, uid)) {
					list.add(ph);
				}
			}
			return photoPage(list, p, ok);
		}
		case "version1ClassesPhoto":
		case "version1SchoolPhoto": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject ph : photos) {
				boolean inClass = action.equals("version1SchoolPhoto") || ph.getString("circleId").equals(p.get("classesId"));
				if (inClass && ph.getString("SourceInfoStreamID").equals("0") && visible(ph, uid)) {
					list.add(ph);
				}
			}
			return photoPage(list, p, ok);
		}
		case "version1PhotoDetail": {
			JSONObject ph = photo(p.get("infoStreamId"));
			if (ph == null) {
				return json(new JSONObject().put("state", 0));
			}
			return json(new JSONObject().put("UserID", ph.getString("UserID")).put("NiCheng", ph.getString("NiCheng"))
					.put("regardState", ph.getString("UserID").equals(uid) ? "1" : "0")
					.put("gradeState", has(ph.getJSONArray("likes"), uid) ? "1" : "0")
					.put("fileUrl", ph.getString("fileUrl").replace("timenoteImage", "detailImage"))
					.put("startTime", ph.getString("startTime")).put("infoStreamID", ph.getString("infoStreamID"))
					.put("infoStreamContent", ph.getString("infoStreamContent")).put("source", ph.getString("source")));
		}
		case "version1InfoComment": {
			JSONObject ph = photo(p.get("keyDataId"));
			if (ph == null) {
				return json(new JSONObject().put("state", 0));
			}
			if (p.get("keyType").equals("0")) {
				if (!has(ph.getJSONArray("likes"), uid)) {
					ph.getJSONArray("likes").put(uid);
				}
				return json(ok);
			}
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			comments.add(new JSONObject().put("keyId", String.valueOf(nextId++)).put("keyCode", "").put("keyContent", p.get("keyContent"))
					.put("keyCreateTime", now).put("keyDataId", p.get("keyDataId")).put("keyFileName", "").put("keyFileType", "")
					.put("keyGrade", p.get("keyGrade")).put("keyNum", "0").put("keyNumRe", p.get("keyNumRe"))
					.put("keyObjUserId", p.get("keyOpUid")).put("NiCheng", me.getString("NiCheng")).put("keyUserName", me.getString("NiCheng"))
					.put("keyUserId", uid).put("keyUpdateTime", now).put("keyType", p.get("keyType")).put("keyTitle", p.get("keyTitle"))
					.put("keyState", "1").put("seq", nextId++));
			return json(ok);
		}
		case "version1GetInfoComment": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject c : comments) {
				if (c.getString("keyDataId").equals(p.get("keyId"))) {
					list.add(c);
				}
			}
			int size = Integer.parseInt(p.get("pageSize"));
			return json(new JSONObject().put("pageCount", (list.size() + size - 1) / size).put("data", page(list, p)));
		}
		case "version1DelPhoto": {
			JSONObject ph = photo(p.get("timenoteID"));
			if (ph == null || !ph.getString("UserID").equals(p.get("userID"))) {
				return json(new JSONObject().put("state", 0));
			}
			photos.remove(ph);
			return json(ok);
		}
		case "version1GetTrendsByType":
			return trends(p, ok, uid);
		default:
			return null;
		}
	}

	private static void sortDesc(List<JSONObject> list, final String key) {
		Collections.sort(list, (a, b) -> b.optString(key).compareTo(a.optString(key)));
	}

	private static JSONArray page(List<JSONObject> list, Map<String, String> p) {
		int size = Integer.parseInt(p.get("pageSize"));
		int from = (Integer.parseInt(p.get("pageIndex")) - 1) * size;
		JSONArray data = new JSONArray();
		for (int i = from; i < Math.min(list.size(), from + size); i++) {
			data.put(list.get(i));
		}
		return data;
	}

	/**
	 * Newest first. With a beforId, queryType 0 gives the photos newer than it and 1 those older;
	 * without one, the pageIndex page.
	 */
	private String photoPage(List<JSONObject> list, Map<String, String> p, JSONObject ok) throws JSONException {
		Collections.sort(list, (a, b) -> b.optInt("seq") - a.optInt("seq"));
		int before = Integer.parseInt(p.get("beforId"));
		List<JSONObject> rest = new ArrayList<JSONObject>();
		for (JSONObject ph : list) {
			int seq = ph.getInt("seq");
			if (before == 0 || ("0".equals(p.get("queryType")) ? seq > before : seq < before)) {
				rest.add(ph);
			}
		}
		Map<String, String> paging = new HashMap<String, String>(p);
		if (before != 0) {
			paging.put("pageIndex", "1");
		}
		JSONArray data = new JSONArray();
		JSONArray shown = page(rest, paging);
		for (int i = 0; i < shown.length(); i++) {
			JSONObject ph = shown.getJSONObject(i);
			JSONObject item = new JSONObject();
			for (String key : new String[] { "UserID", "NiCheng", "startTime", "infoStreamID", "infoStreamContent", "source",
					"SourceInfoStreamID", "publicLevel", "fileUrl" }) {
				item.put(key, ph.getString(key));
			}
			data.put(item);
		}
		int last = (Integer.parseInt(paging.get("pageIndex"))) * Integer.parseInt(p.get("pageSize"));
		return json(ok.put("hasNextData", rest.size() > last ? 1 : 0).put("data", data));
	}

	/**
	 * The user's feed, newest first. iDataType 1: a comment on the user's photo; 2: a message to the
	 * user; 3: a message from the user; 4: a photo posted in the user's classes. dataType "0" holds
	 * all, "1" the photo rows (1, 4), "2" the message rows (2, 3).
	 */
	private String trends(Map<String, String> p, JSONObject ok, String uid) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject me = user(uid);
		for (JSONObject m : messages) {
			if (m.getString("to").equals(uid) || m.getString("from").equals(uid)) {
				rows.add(row(m.getString("to").equals(uid) ? "2" : "3", "0", m.getString("content"), m.getString("from"),
						m.getString("to"), m.getString("date"), m.getInt("seq")));
			}
		}
		for (JSONObject c : comments) {
			JSONObject ph = photo(c.getString("keyDataId"));
			if (ph != null && ph.getString("UserID").equals(uid) && !c.getString("keyUserId").equals(uid)) {
				rows.add(row("1", ph.getString("infoStreamID"), c.getString("keyContent"), c.getString("keyUserId"), uid,
						c.getString("keyCreateTime").substring(0, 10), c.getInt("seq")));
			}
		}
		for (JSONObject ph : photos) {
			if (has(me.getJSONArray("classes"), ph.getString("circleId")) && !ph.getString("UserID").equals(uid)
					&& ph.getString("SourceInfoStreamID").equals("0") && visible(ph, uid)) {
				rows.add(row("4", ph.getString("infoStreamID"), ph.getString("infoStreamContent"), ph.getString("UserID"), uid,
						ph.getString("startTime"), ph.getInt("seq")));
			}
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		String tab = p.get("dataType");
		for (JSONObject r : rows) {
			boolean photoRow = r.getString("iDataType").equals("1") || r.getString("iDataType").equals("4");
			if (tab.equals("0") || tab.equals("1") == photoRow) {
				list.add(r);
			}
		}
		Collections.sort(list, (a, b) -> Integer.parseInt(b.optString("IndexID")) - Integer.parseInt(a.optString("IndexID")));
		return json(ok.put("data", page(list, p)));
	}

	private JSONObject row(String dataType, String dataId, String content, String author, String receiver, String date,
			int seq) throws JSONException {
		JSONObject a = user(author), r = user(receiver);
		return new JSONObject().put("iMessageID", String.valueOf(seq)).put("iDataType", dataType).put("iDataId", dataId)
				.put("iContent", content).put("iSource", "Android").put("iAuthorID", author).put("IndexID", String.valueOf(seq))
				.put("AuthorID", author).put("AuthorName", a.getString("NiCheng")).put("ReciveUserID", receiver)
				.put("ReciveName", r.getString("NiCheng")).put("SendDate", date).put("ReciveState", "1")
				.put("refreshCount", String.valueOf(a.getInt("refreshCount")));
	}
}
