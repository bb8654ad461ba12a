// Stands in for the forum server's data and its apkapi/*.php calls: users and sessions,
// areas and blocks, threads and replies, favourites, likes, sign-ins, notices, letters,
// follows, tasks, medals, photo posts, city groups, uploads, adverts and the app centre.
// Everything the app sends is kept in memory and later replies are built from it; the seed
// file (stubs/forum-seed.json) supplies the starting areas, blocks, users, cities and threads.
package com.dalrira.bbs.stub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.dalrira.bbs.stub.Json.a;
import static com.dalrira.bbs.stub.Json.o;

final class Forum {

	static final String BASE = "http://forum.example/";

	// ---------------------------------------------------------------- data

	static final class User {
		int uid;
		String username, openid = "", groupid = "10", grouptitle = "新手上路", gender = "0", province = "", city = "";
		String birthyear = "0", birthmonth = "0", birthday = "0", mobile = "", address = "", realname = "", privacy = "0";
		String dist = "", community = "", vipflag = "0", customstatus = "", ishonor = "0", istest = "0";
		int ext1 = 10, ext2 = 0, ext5 = 0, views, stars = 1;
		boolean renamed;
		byte[] avatar;
		int cityFid;
		String cityLevel = "";
		int signDays, signMonthDays, signLasted, lastReward;
		long lastSignDay = -1, lastSignTime;
		final Set<Integer> following = new LinkedHashSet<Integer>();
		final Set<Integer> favForums = new LinkedHashSet<Integer>();
		final List<Integer> favThreads = new ArrayList<Integer>();
		final LinkedHashMap<Integer, Long> visitors = new LinkedHashMap<Integer, Long>();
		final Map<String, String> tasks = new HashMap<String, String>();
		final List<String> medals = new ArrayList<String>();
		final Set<Integer> laudedKupai = new LinkedHashSet<Integer>();
	}

	static final class Block {
		int fid, category;
		String name, icon, description = "";
		String recommend = "no";
		int isbugforum;
		final List<String[]> types = new ArrayList<String[]>();
		final List<Integer> moderators = new ArrayList<Integer>();
	}

	static final class Category {
		String name;
		int fidcommon;
	}

	static final class Post {
		int pid, tid, authorid, position, replyPid;
		String message, replyBase = "", replyMessage = "";
		long dateline;
		String mobileFrom = "", bbsVersion = "", mobileVersion = "";
	}

	static final class Topic {
		int tid, fid, typeid, authorid, displayorder, digest, views, aid, cityFid;
		String subject, kind = "forum", tagid = "", location = "";
		long dateline;
		final List<Post> posts = new ArrayList<Post>();
		final Set<Integer> recommenders = new LinkedHashSet<Integer>();
		final Set<Integer> meToo = new LinkedHashSet<Integer>();
		final List<Object[]> images = new ArrayList<Object[]>(); // url, width, height
		Map<String, String> extra = new LinkedHashMap<String, String>();
	}

	static final class Letter {
		int id, from, to;
		String msg;
		long dateline;
		boolean unread = true;
		boolean deletedByFrom, deletedByTo;
	}

	static final class Notice {
		int id, uid, fromUid, tid, pid;
		String category, content;
		long dateline;
		boolean isnew = true;
	}

	static final class City {
		int fid;
		String name, firstChar, icon, announce = "";
		final LinkedHashMap<Integer, Integer> members = new LinkedHashMap<Integer, Integer>(); // uid → role
		final List<Map<String, String>> applications = new ArrayList<Map<String, String>>();
		int credits;
	}

	static final class Stored {
		int id;
		String name, type, url;
		byte[] data;
		int width, height;
	}

	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<String, Integer> sessions = new HashMap<String, Integer>();
	final List<Category> categories = new ArrayList<Category>();
	final Map<Integer, Block> blocks = new LinkedHashMap<Integer, Block>();
	final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	final List<Letter> letters = new ArrayList<Letter>();
	final List<Notice> notices = new ArrayList<Notice>();
	final Map<Integer, City> cities = new LinkedHashMap<Integer, City>();
	// city name → the applications to open a group there
	final Map<String, List<Map<String, String>>> groupApplications = new LinkedHashMap<String, List<Map<String, String>>>();
	final Map<Integer, Stored> files = new HashMap<Integer, Stored>();
	final List<String> searches = new ArrayList<String>();
	final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
	final Map<String, Integer> downloads = new HashMap<String, Integer>();
	final Set<String> devices = new LinkedHashSet<String>(); // phone models the app has reported ("product")
	Map<String, Object> seed;
	int nextUid = 10000, nextTid = 1000, nextPid = 10000, nextId = 1;

	Forum(File seedFile) throws Exception {
		seed = seedFile.exists() ? m(Json.parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)))
				: new LinkedHashMap<String, Object>();
		load();
	}

	// ---------------------------------------------------------------- small helpers

	@SuppressWarnings("unchecked")
	static Map<String, Object> m(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> l(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	static String s(Object map, String k) {
		return Json.str(map, k);
	}

	static int n(Object map, String k, int def) {
		try {
			return Integer.parseInt(s(map, k).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static int num(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t * 1000));
	}

	static long today() {
		return (System.currentTimeMillis() + 8 * 3600 * 1000L) / 86400000L;
	}

	static String md5(String v) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(v.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String avatarUrl(int uid) {
		return BASE + "uc_server/avatar.php?uid=" + uid + "&size=middle";
	}

	static String threadUrl(int tid) {
		return BASE + "forum.php?mod=viewthread&tid=" + tid;
	}

	static String gen(String label, int w, int h, int rgb) {
		return BASE + "static/gen/" + label + "-" + w + "x" + h + "-" + String.format("%06x", rgb & 0xffffff) + ".png";
	}

	static String esc(String v) {
		return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- seed

	private void load() {
		for (Object o : l(seed.get("users"))) {
			User u = new User();
			u.uid = n(o, "uid", nextUid++);
			u.username = s(o, "username");
			u.openid = s(o, "openid");
			if (!s(o, "groupid").isEmpty()) {
				u.groupid = s(o, "groupid");
				u.grouptitle = s(o, "grouptitle");
			}
			u.ext1 = n(o, "extcredits1", u.ext1);
			u.ext2 = n(o, "extcredits2", 0);
			u.ext5 = n(o, "extcredits5", 0);
			u.gender = s(o, "gender").isEmpty() ? "0" : s(o, "gender");
			u.province = s(o, "resideprovince");
			u.city = s(o, "residecity");
			u.vipflag = s(o, "vipflag").isEmpty() ? "0" : s(o, "vipflag");
			u.customstatus = s(o, "customstatus");
			for (Object md : l(m(o).get("medals"))) {
				u.medals.add(String.valueOf(md));
			}
			users.put(u.uid, u);
			nextUid = Math.max(nextUid, u.uid + 1);
		}
		for (Object o : l(seed.get("users"))) {
			User u = users.get(n(o, "uid", -1));
			for (Object f : l(m(o).get("following"))) {
				u.following.add(((Number) f).intValue());
			}
		}
		int ci = 0;
		for (Object co : l(seed.get("categories"))) {
			Category c = new Category();
			c.name = s(co, "name");
			c.fidcommon = n(co, "fidcommon", 0);
			categories.add(c);
			for (Object bo : l(m(co).get("forums"))) {
				Block b = new Block();
				b.fid = n(bo, "fid", 0);
				b.category = ci;
				b.name = s(bo, "name");
				b.icon = s(bo, "icon");
				b.description = s(bo, "description");
				b.recommend = s(bo, "recommend").isEmpty() ? "no" : s(bo, "recommend");
				b.isbugforum = n(bo, "isbugforum", 0);
				for (Object t : l(m(bo).get("types"))) {
					b.types.add(new String[] { s(t, "typeid"), s(t, "name") });
				}
				for (Object md : l(m(bo).get("moderators"))) {
					b.moderators.add(((Number) md).intValue());
				}
				blocks.put(b.fid, b);
			}
			ci++;
		}
		for (Object co : l(seed.get("cities"))) {
			City c = new City();
			c.fid = n(co, "fid", 0);
			c.name = s(co, "name");
			c.firstChar = s(co, "first_char");
			c.icon = s(co, "icon");
			c.announce = s(co, "announce");
			c.credits = n(co, "credits", 0);
			for (Map.Entry<String, Object> e : m(m(co).get("members")).entrySet()) {
				int uid = Integer.parseInt(e.getKey());
				int role = ((Number) e.getValue()).intValue();
				c.members.put(uid, role);
				User u = users.get(uid);
				if (u != null) {
					u.cityFid = c.fid;
					u.cityLevel = String.valueOf(role);
				}
			}
			cities.put(c.fid, c);
		}
		for (Object to : l(seed.get("threads"))) {
			Topic t = new Topic();
			t.tid = n(to, "tid", nextTid);
			nextTid = Math.max(nextTid, t.tid + 1);
			t.kind = s(to, "kind").isEmpty() ? "forum" : s(to, "kind");
			t.fid = n(to, "fid", 0);
			t.typeid = n(to, "typeid", 0);
			t.authorid = n(to, "authorid", 0);
			t.subject = s(to, "subject");
			t.displayorder = n(to, "displayorder", 0);
			t.digest = n(to, "digest", 0);
			t.views = n(to, "views", 0);
			t.aid = n(to, "aid", 0);
			t.tagid = s(to, "tagid");
			t.dateline = now() - n(to, "ago", 3600);
			for (Map.Entry<String, Object> e : m(m(to).get("extra")).entrySet()) {
				t.extra.put(e.getKey(), Json.str(m(m(to).get("extra")), e.getKey()));
			}
			for (Object im : l(m(to).get("images"))) {
				t.images.add(new Object[] { s(im, "url"), n(im, "width", 640), n(im, "height", 480) });
			}
			if ("city".equals(t.kind) || "activity".equals(t.kind)) {
				t.cityFid = t.fid;
			}
			addPost(t, t.authorid, s(to, "message"), t.dateline, 0);
			long at = t.dateline;
			for (Object ro : l(m(to).get("replies"))) {
				at += 60;
				addPost(t, n(ro, "authorid", 0), s(ro, "message"), at, 0);
			}
			for (Object r : l(m(to).get("recommenders"))) {
				t.recommenders.add(((Number) r).intValue());
			}
			topics.put(t.tid, t);
		}
	}

	Post addPost(Topic t, int uid, String message, long at, int replyPid) {
		Post p = new Post();
		p.pid = nextPid++;
		p.tid = t.tid;
		p.authorid = uid;
		p.message = message;
		p.dateline = at;
		p.position = t.posts.size() + 1;
		p.replyPid = replyPid;
		t.posts.add(p);
		return p;
	}

	User user(int uid) {
		User u = users.get(uid);
		if (u == null) {
			u = new User();
			u.uid = uid;
			u.username = "用户" + uid;
			users.put(uid, u);
		}
		return u;
	}

	String name(int uid) {
		User u = users.get(uid);
		return u == null ? "用户" + uid : u.username;
	}

	/** The signed-in user of a request, found through its session cookie; null when there is none. */
	User me(Http.Req r) {
		String tok = r.cookies.get("bbs_auth");
		Integer uid = tok == null ? null : sessions.get(tok);
		if (uid == null) {
			for (String v : r.cookies.values()) {
				if (sessions.containsKey(v)) {
					uid = sessions.get(v);
				}
			}
		}
		if (uid == null && !r.p("access_token").isEmpty()) {
			uid = sessions.get(r.p("access_token"));
		}
		return uid == null ? null : users.get(uid);
	}

	Notice notify(int uid, int from, String category, int tid, int pid, String content) {
		Notice no = new Notice();
		no.id = nextId++;
		no.uid = uid;
		no.fromUid = from;
		no.category = category;
		no.tid = tid;
		no.pid = pid;
		no.content = content;
		no.dateline = now();
		notices.add(no);
		return no;
	}

	/** Notices for every "@name " in a message. */
	void mentions(String message, int from, int tid, int pid) {
		Matcher mt = Pattern.compile("@([^\\s@:：,，]+)").matcher(message == null ? "" : message);
		while (mt.find()) {
			for (User u : users.values()) {
				if (u.username.equals(mt.group(1)) && u.uid != from) {
					notify(u.uid, from, "at", tid, pid, name(from) + " 在帖子中提到了你");
				}
			}
		}
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Http.Res handle(Http.Req r) {
		String path = r.path;
		String file = path.substring(path.lastIndexOf('/') + 1);
		if (!r.p("product").isEmpty()) {
			devices.add(r.p("product"));
		}
		if (path.startsWith("/static/gen/")) {
			return generated(file);
		}
		if (path.startsWith("/data/attachment/")) {
			return attachment(file);
		}
		if (path.startsWith("/uc_server/avatar.php")) {
			return avatar(r);
		}
		if (path.startsWith("/apk/")) {
			return Http.Res.bytes(ForumServer.packageFile(file.replace(".apk", "")), "application/vnd.android.package-archive");
		}
		if (path.startsWith("/rest/2.0/upload/")) {
			return cfsUpload(r, file);
		}
		if (path.endsWith("/check") || path.endsWith("/checkhost")) {
			return Http.Res.text("ok", "text/plain");
		}
		if (path.startsWith("/reportProcesser/")) {
			reports.add(o("body", r.body, "time", now()));
			return Http.Res.json(o("code", 200, "msg", "success"));
		}
		if (path.startsWith("/resapi/API/")) {
			return appUpdate(r, file);
		}
		if (path.startsWith("/adv/")) {
			return advert(r, file);
		}
		if (file.equals("forum.php")) {
			return page(r);
		}
		if (file.equals("home.php") && !path.startsWith("/apkapi/")) {
			return Http.Res.text(html("个人空间", "<p>" + esc(name(r.i("uid", 0))) + "</p>", ""), "text/html; charset=utf-8");
		}
		if (file.equals("misc.php")) {
			reports.add(o("tid", r.p("tid"), "pid", r.p("rid"), "message", r.p("message"), "reason", r.p("report_select")));
			return Http.Res.json(o("message", "举报成功"));
		}
		if (file.equals("bug.php")) {
			return Bugs.newBug(this, r);
		}
		if (file.equals("coolpynew.php")) {
			return Kupai.handle(this, r);
		}
		if (file.equals("city.php")) {
			return Local.handle(this, r);
		}
		if (file.equals("buglist.php")) {
			return Bugs.handle(this, r);
		}
		switch (file) {
		case "login_rom_sso_new.php":
			return login(r);
		case "home_space_profile.php":
			return profile(r);
		case "getthreadlist_imgctrl_new.php":
		case "getthreadlist.php":
			return threads(r);
		case "blockforums.php":
			return blockForums(r);
		case "replythread.php":
			return replyThread(r);
		case "viewthread_divide.php":
			return viewDivide(r);
		case "favorite.php":
			return favorite(r);
		case "recommend.php":
			return recommend(r, true);
		case "unrecommend.php":
			return recommend(r, false);
		case "sign.php":
			return sign(r);
		case "signlist.php":
			return signList(r);
		case "gethotwords.php":
			return hotWords();
		case "notice_new.php":
		case "notice.php":
			return noticeCounts(r);
		case "get_notice.php":
			return notices(r);
		case "space_pm_apk.php":
			return Personal.letters(this, r);
		case "home.php":
			return Personal.home(this, r);
		case "getatuser_new.php":
			return Personal.friends(this, r);
		case "get_medals.php":
			return Personal.medals(this, r);
		case "vip.php":
			return Personal.vip(this, r);
		case "userprofile.php":
		case "setuserinfo.php":
		case "renameuser.php":
		case "renamecustomstatus.php":
			return Personal.userInfo(this, r, file);
		case "up_misc.php":
			return upload(r);
		case "get_version_by_tid.php":
			return versionIntro(r);
		case "apkBuglistVersion.php":
			reports.add(o(file, r.body));
			return Http.Res.json(o("result", 0, "message", "success"));
		default:
			return Http.Res.notFound();
		}
	}

	// ---------------------------------------------------------------- images and files

	private Http.Res generated(String file) {
		Matcher mt = Pattern.compile(".*-(\\d+)x(\\d+)-([0-9a-fA-F]{6})\\.(png|jpg)").matcher(file);
		if (!mt.matches()) {
			return Http.Res.bytes(ForumServer.picture(64, 64, 0x888888, false), "image/png");
		}
		boolean jpg = mt.group(4).equals("jpg");
		return Http.Res.bytes(ForumServer.picture(Integer.parseInt(mt.group(1)), Integer.parseInt(mt.group(2)),
				Integer.parseInt(mt.group(3), 16), jpg), jpg ? "image/jpeg" : "image/png");
	}

	private Http.Res attachment(String file) {
		int id = num(file.replaceAll("\\..*", ""), -1);
		Stored st = files.get(id);
		if (st == null) {
			return Http.Res.notFound();
		}
		return Http.Res.bytes(st.data, st.type == null ? "application/octet-stream" : st.type);
	}

	private Http.Res avatar(Http.Req r) {
		int uid = r.i("uid", 0);
		User u = users.get(uid);
		if (u != null && u.avatar != null) {
			return Http.Res.bytes(u.avatar, "image/jpeg");
		}
		return Http.Res.bytes(ForumServer.picture(120, 120, 0x204060 + (uid * 2654435761L % 0xbfbf9f > 0 ? (int) (uid * 2654435761L % 0xbfbf9f) : 0), false), "image/png");
	}

	Stored store(Http.Upload up) {
		Stored st = new Stored();
		st.id = nextId++;
		st.name = up.fileName;
		st.data = up.data;
		String lower = up.fileName.toLowerCase();
		st.type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
				: lower.endsWith(".txt") || lower.endsWith(".log") ? "text/plain" : lower.endsWith(".zip") ? "application/zip" : "image/jpeg";
		String ext = st.type.equals("image/png") ? ".png" : st.type.equals("image/gif") ? ".gif" : st.type.startsWith("text") ? ".txt" : ".jpg";
		st.url = BASE + "data/attachment/forum/" + st.id + ext;
		try {
			java.awt.image.BufferedImage bi = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(up.data));
			if (bi != null) {
				st.width = bi.getWidth();
				st.height = bi.getHeight();
			}
		} catch (Exception e) {
			// not a picture
		}
		files.put(st.id, st);
		return st;
	}

	private Http.Res upload(Http.Req r) {
		if (r.files.isEmpty()) {
			return Http.Res.json(o("result", "0", "id", "", "message", "没有收到文件"));
		}
		Stored st = store(r.files.get(0));
		return Http.Res.json(o("result", "1", "id", String.valueOf(st.id), "message", "上传成功", "data", o("avatar", st.url)));
	}

	/** The cloud file store's upload (and rapid-upload check) for a business name. */
	private Http.Res cfsUpload(Http.Req r, String buss) {
		if ("rapidupload2".equals(r.p("method"))) {
			return Http.Res.json(o("code", 404, "msg", "not stored", "sver", "1.0", "detail", a()));
		}
		if (r.files.isEmpty()) {
			return Http.Res.json(o("code", 400, "msg", "no file", "sver", "1.0", "detail", a()));
		}
		Stored st = store(r.files.get(0));
		return Http.Res.json(o("code", 200, "msg", "success", "sver", "1.0", "detail",
				a(o("path", "/" + buss + "/" + st.id, "downurl", st.url, "size", String.valueOf(st.data.length), "md5",
						md5(new String(st.data, StandardCharsets.ISO_8859_1)), "resolution", st.width + "," + st.height))));
	}

	// ---------------------------------------------------------------- account

	Map<String, Object> userData(User u) {
		City c = cities.get(u.cityFid);
		int fans = 0;
		for (User o : users.values()) {
			if (o.following.contains(u.uid)) {
				fans++;
			}
		}
		int threads = 0, kupai = 0;
		for (Topic t : topics.values()) {
			if (t.authorid == u.uid) {
				if ("kupai".equals(t.kind)) {
					kupai++;
				} else {
					threads++;
				}
			}
		}
		return o("fans", String.valueOf(u.following.size()), "followers", String.valueOf(fans), "views",
				String.valueOf(u.views), "coolpys", String.valueOf(kupai), "vipflag", u.vipflag, "renameflag",
				u.renamed ? "1" : "0", "uid", String.valueOf(u.uid), "avatarstatus", u.avatar == null ? "0" : "1", "headurl",
				avatarUrl(u.uid), "username", u.username, "grouptitle", u.grouptitle, "groupid", u.groupid, "stars",
				String.valueOf(u.stars), "extcredits1", String.valueOf(u.ext1), "extcredits2", String.valueOf(u.ext2),
				"extcredits5", String.valueOf(u.ext5), "threads", String.valueOf(threads), "favorites",
				String.valueOf(u.favThreads.size()), "boolspecialgroup", "0", "resideprovince", u.province, "residecity",
				u.city, "gender", u.gender, "birthyear", u.birthyear, "birthmonth", u.birthmonth, "birthday", u.birthday,
				"cityname", c == null ? "" : c.name, "cityfid", c == null ? "" : String.valueOf(c.fid), "citylevel",
				c == null ? "" : u.cityLevel, "ishonor", u.ishonor, "istest", u.istest, "custonstatus", u.customstatus,
				"customstatus", u.customstatus);
	}

	Map<String, Object> signBlock(User u, String message) {
		return o("message", message, "signflag", u.lastSignDay == today() ? "1" : "0", "days",
				String.valueOf(u.signDays), "mdays", String.valueOf(u.signMonthDays), "lasted", String.valueOf(u.signLasted),
				"reward", String.valueOf(u.lastReward), "lastreward", String.valueOf(u.lastReward), "time",
				u.lastSignTime == 0 ? "" : date(u.lastSignTime));
	}

	private Http.Res login(Http.Req r) {
		String openid = r.p("openid");
		String session = r.p("session");
		if (openid.isEmpty() || session.isEmpty()) {
			return Http.Res.json(o("result", 1, "message", "登录信息无效，请重新登录"));
		}
		User u = null;
		for (User x : users.values()) {
			if (openid.equals(x.openid)) {
				u = x;
			}
		}
		if (u == null) {
			int uid = num(openid, -1);
			if (uid > 0 && users.containsKey(uid) && users.get(uid).openid.isEmpty()) {
				u = users.get(uid);
			} else {
				u = user(nextUid++);
			}
			u.openid = openid;
		}
		String token = md5(openid + ":" + session + ":" + UUID.randomUUID());
		sessions.put(token, u.uid);
		Http.Res res = Http.Res.json(o("result", 0, "message", "success", "data", userData(u), "sign", signBlock(u, "success")));
		String[] names = { "bbs_saltkey", "bbs_lastvisit", "bbs_sid", "bbs_lastact", "bbs_ulastactivity", "bbs_lip",
				"bbs_nofavfid", "bbs_auth" };
		String[] values = { md5(token).substring(0, 8), String.valueOf(now()), md5(token).substring(8, 14),
				now() + "%09apkapi", String.valueOf(now()), "127.0.0.1", "1", token };
		for (int i = 0; i < names.length; i++) {
			res.setCookies.add(names[i] + "=" + values[i] + "; path=/");
		}
		return res;
	}

	private Http.Res profile(Http.Req r) {
		User u = me(r);
		if (u == null) {
			return Http.Res.json(o("result", 1, "message", "请先登录"));
		}
		return Http.Res.json(o("result", 0, "message", "success", "data", userData(u), "sign", signBlock(u, "success")));
	}

	private Http.Res sign(Http.Req r) {
		User u = me(r);
		if (u == null) {
			return Http.Res.json(o("result", -1, "message", "请先登录"));
		}
		if (u.lastSignDay == today()) {
			return Http.Res.json(o("result", 1, "message", "今天已经签到过了"));
		}
		u.signLasted = u.lastSignDay == today() - 1 ? u.signLasted + 1 : 1;
		u.signDays++;
		u.signMonthDays++;
		u.lastSignDay = today();
		u.lastSignTime = now();
		u.lastReward = Math.min(10, u.signLasted);
		u.ext1 += u.lastReward;
		taskProgress(u, "sign");
		return Http.Res.json(o("result", 0, "message", "签到成功，连续签到" + u.signLasted + "天，获得" + u.lastReward + "经验"));
	}

	private Http.Res signList(Http.Req r) {
		List<User> signed = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.lastSignDay == today()) {
				signed.add(u);
			}
		}
		Collections.sort(signed, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				return Long.compare(a.lastSignTime, b.lastSignTime);
			}
		});
		User me = me(r);
		int rank = me == null ? 0 : signed.indexOf(me) + 1;
		int page = Math.max(1, r.i("page", 1));
		List<Object> data = a();
		for (int i = (page - 1) * 20; i < Math.min(signed.size(), page * 20); i++) {
			User u = signed.get(i);
			data.add(o("avatar", avatarUrl(u.uid), "uid", String.valueOf(u.uid), "username", u.username, "logintime",
					date(u.lastSignTime), "lastreward", String.valueOf(u.lastReward)));
		}
		return Http.Res.json(o("code", 200, "message", "success", "signrank", String.valueOf(rank), "pagecount",
				Math.max(1, (signed.size() + 19) / 20), "data", data));
	}

	private Http.Res hotWords() {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (String w : searches) {
			counts.put(w, counts.containsKey(w) ? counts.get(w) + 1 : 1);
		}
		List<Map.Entry<String, Integer>> es = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		Collections.sort(es, new Comparator<Map.Entry<String, Integer>>() {
			@Override
			public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
				return b.getValue() - a.getValue();
			}
		});
		List<Object> words = a();
		Set<String> seen = new LinkedHashSet<String>();
		for (Map.Entry<String, Integer> e : es) {
			seen.add(e.getKey());
		}
		for (Object w : l(seed.get("hotwords"))) {
			seen.add(String.valueOf(w));
		}
		for (String w : seen) {
			if (words.size() >= 10) {
				break;
			}
			String uid = "0";
			for (User u : users.values()) {
				if (u.username.equals(w)) {
					uid = String.valueOf(u.uid);
				}
			}
			words.add(o("name", w, "uid", uid));
		}
		return Http.Res.json(o("result", "1", "hotwords", words));
	}

	// ---------------------------------------------------------------- notices

	private Http.Res noticeCounts(Http.Req r) {
		User u = me(r);
		if (u == null) {
			return Http.Res.json(o("result", 0, "message", "请先登录"));
		}
		int at = 0, post = 0, sys = 0, rec = 0, letter = 0;
		for (Notice no : notices) {
			if (no.uid == u.uid && no.isnew) {
				if ("at".equals(no.category)) {
					at++;
				} else if ("post".equals(no.category)) {
					post++;
				} else if ("system".equals(no.category)) {
					sys++;
				} else {
					rec++;
				}
			}
		}
		for (Letter le : letters) {
			if (le.to == u.uid && le.unread && !le.deletedByTo) {
				letter++;
			}
		}
		// result 1 means "something new"; 0 (nothing new) makes the app clear its badges.
		return Http.Res.json(o("result", at + post + sys + rec + letter > 0 ? 1 : 0, "totalnum", at + post + sys + rec + letter, "mypost",
				o("at", o("atnum", at), "post", o("postnum", post), "totalpostnum", at + post), "myletter",
				o("unreadletter", o("unreadletternum", letter), "totalletternum", letter), "system",
				o("totalsystemnum", sys), "recommend", o("totalrecommendnum", rec)));
	}

	private Http.Res notices(Http.Req r) {
		User u = me(r);
		String cat = r.p("category");
		String type = r.p("type");
		String want = "system".equals(cat) ? "system" : "recommend".equals(cat) ? "recommend" : "at".equals(type) ? "at" : "post";
		int per = Math.max(1, r.i("perpage", r.i("count", 10)));
		int page = Math.max(1, r.i("page", 1));
		List<Notice> mine = new ArrayList<Notice>();
		if (u != null) {
			for (int i = notices.size() - 1; i >= 0; i--) {
				Notice no = notices.get(i);
				if (no.uid == u.uid && no.category.equals(want)) {
					mine.add(no);
				}
			}
		}
		int pages = Math.max(1, (mine.size() + per - 1) / per);
		List<Object> data = a();
		for (int i = (page - 1) * per; i < Math.min(mine.size(), page * per); i++) {
			Notice no = mine.get(i);
			Topic t = topics.get(no.tid);
			String isnew = no.isnew ? "1" : "0";
			no.isnew = false;
			Map<String, Object> row = o("tid", String.valueOf(no.tid), "pid", String.valueOf(no.pid), "uid",
					String.valueOf(no.fromUid), "userid", String.valueOf(no.fromUid), "username", name(no.fromUid),
					"dateline", date(no.dateline), "subject", t == null ? "" : t.subject, "message", no.content, "content",
					no.content, "thread_url", threadUrl(no.tid), "page_total", pages, "isnew", isnew, "type", want,
					"special", "0", "views", t == null ? "0" : String.valueOf(t.views), "bug_thread",
					t != null && "bug".equals(t.kind) ? 1 : 0);
			data.add(row);
		}
		if ("system".equals(want)) {
			return Http.Res.json(o("result", "1", "totalPage", pages, "data", data));
		}
		return Http.Res.json(o("result", mine.isEmpty() ? 0 : 1, "totalPage", pages, "data", data));
	}

	// ---------------------------------------------------------------- blocks

	Map<String, Object> blockRow(Block b, User viewer) {
		int today = 0, threads = 0, posts = 0, fav = 0;
		long day = today();
		for (Topic t : topics.values()) {
			if (t.fid == b.fid && "forum".equals(t.kind) || t.fid == b.fid && "bug".equals(t.kind)) {
				threads++;
				posts += t.posts.size();
				for (Post p : t.posts) {
					if ((p.dateline + 8 * 3600) / 86400 == day) {
						today++;
					}
				}
			}
		}
		for (User u : users.values()) {
			if (u.favForums.contains(b.fid)) {
				fav++;
			}
		}
		List<Object> types = a();
		for (String[] t : b.types) {
			types.add(o("typeid", t[0], "name", t[1]));
		}
		List<Object> mods = a();
		for (int uid : b.moderators) {
			mods.add(o("uid", String.valueOf(uid), "name", name(uid)));
		}
		return o("fid", String.valueOf(b.fid), "name", b.name, "icon", b.icon, "favtimes", String.valueOf(fav),
				"todayposts", String.valueOf(today), "threads", String.valueOf(threads), "posts", String.valueOf(posts),
				"moderators", mods, "types", types, "description", b.description, "recommend", b.recommend,
				"isbugforum", b.isbugforum, "isSubscribed", viewer != null && viewer.favForums.contains(b.fid));
	}

	private Http.Res blockForums(Http.Req r) {
		User u = me(r);
		String mod = r.p("mod");
		if (mod.equals("favorite") || mod.equals("unfavorite")) {
			if (u == null) {
				return Http.Res.json(o("result", "-1", "message", "请先登录"));
			}
			int fid = r.i("id", r.i("fid", 0));
			if (!blocks.containsKey(fid)) {
				return Http.Res.json(o("result", "1", "message", "版块不存在"));
			}
			if (mod.equals("favorite")) {
				u.favForums.add(fid);
				return Http.Res.json(o("result", "0", "message", "关注成功"));
			}
			u.favForums.remove(fid);
			return Http.Res.json(o("result", "0", "message", "已取消关注"));
		}
		if (mod.equals("newblockforum") || mod.equals("blockforumnew")) {
			List<Object> out = a();
			if (mod.equals("newblockforum")) {
				// The areas the user follows come first, marked fidcommon 1.
				List<Object> followed = a();
				if (u != null) {
					for (int fid : u.favForums) {
						if (blocks.containsKey(fid)) {
							followed.add(blockRow(blocks.get(fid), u));
						}
					}
				}
				out.add(o("name", "我的关注", "fidcommon", 1, "forums", followed.isEmpty() ? "false" : followed));
			}
			for (int i = 0; i < categories.size() && out.size() < 5; i++) {
				List<Object> forums = a();
				for (Block b : blocks.values()) {
					if (b.category == i) {
						forums.add(blockRow(b, u));
					}
				}
				out.add(o("name", categories.get(i).name, "fidcommon", categories.get(i).fidcommon, "forums",
						forums.isEmpty() ? "false" : forums));
			}
			return Http.Res.json(out);
		}
		List<Object> flat = a();
		for (Block b : blocks.values()) {
			flat.add(blockRow(b, u));
		}
		return Http.Res.json(flat);
	}

	// ---------------------------------------------------------------- threads

	static final Pattern ATTACH = Pattern.compile("\\[(?:attach|cyattach)\\]([^\\[]*)\\[/(?:attach|cyattach)\\]");
	static final Pattern IMG = Pattern.compile("\\[img\\]([^\\[]*)\\[/img\\]");

	/** Picture URLs of a message: its attachments and [img] tags. */
	List<String> pictures(String message) {
		List<String> urls = new ArrayList<String>();
		if (message == null) {
			return urls;
		}
		Matcher mt = ATTACH.matcher(message);
		while (mt.find()) {
			String v = mt.group(1).trim();
			Stored st = files.get(num(v, -1));
			if (st != null) {
				urls.add(st.url);
			} else if (v.startsWith("http")) {
				urls.add(v);
			} else {
				Object j = Json.parse(v);
				if (j instanceof List && !l(j).isEmpty()) {
					urls.add(s(l(j).get(0), "downurl"));
				} else if (j instanceof Map) {
					urls.add(s(j, "downurl"));
				}
			}
		}
		mt = IMG.matcher(message);
		while (mt.find()) {
			if (mt.group(1).startsWith("http")) {
				urls.add(mt.group(1));
			}
		}
		return urls;
	}

	static String plain(String message) {
		if (message == null) {
			return "";
		}
		return IMG.matcher(ATTACH.matcher(message).replaceAll("")).replaceAll("").trim();
	}

	List<String> topicPictures(Topic t) {
		List<String> urls = new ArrayList<String>();
		for (Object[] im : t.images) {
			urls.add((String) im[0]);
		}
		if (!t.posts.isEmpty()) {
			urls.addAll(pictures(t.posts.get(0).message));
		}
		return urls;
	}

	/** One thread as every list of the app reads it (the union of their keys). */
	Map<String, Object> threadRow(Topic t, User viewer, int pageTotal) {
		User a = user(t.authorid);
		List<String> pics = topicPictures(t);
		String first = t.posts.isEmpty() ? "" : plain(t.posts.get(0).message);
		String summary = first.length() > 100 ? first.substring(0, 100) : first;
		Block b = blocks.get(t.fid);
		City c = cities.get(t.cityFid);
		Map<String, Object> row = o("tid", String.valueOf(t.tid), "fid", String.valueOf(t.fid), "typeid",
				String.valueOf(t.typeid), "subject", t.subject, "message", summary, "dateline", date(t.dateline), "views",
				String.valueOf(t.views), "replies", String.valueOf(Math.max(0, t.posts.size() - 1)), "attachment",
				pics.isEmpty() ? "0" : "2", "displayorder", String.valueOf(t.displayorder), "disploayorder",
				String.valueOf(t.displayorder), "digest", String.valueOf(t.digest), "heats",
				String.valueOf(t.posts.size() * 3 + t.recommenders.size() * 2), "recommend_add",
				String.valueOf(t.recommenders.size()), "recomment_flag",
				viewer != null && t.recommenders.contains(viewer.uid) ? 1 : 0, "uid", String.valueOf(a.uid), "authorid",
				String.valueOf(a.uid), "username", a.username, "author", a.username, "vipflag", a.vipflag, "groupid",
				a.groupid, "grouptitle", a.grouptitle, "avatarstatus", a.avatar == null ? "0" : "1", "authorimg",
				avatarUrl(a.uid), "iscool", "kupai".equals(t.kind) ? "1" : "0", "vmutual",
				viewer != null && viewer.following.contains(a.uid) ? "1" : "0");
		for (int i = 1; i <= 3; i++) {
			String url = pics.size() >= i ? pics.get(i - 1) : "";
			row.put("attachmentimg_" + i, url);
			row.put("b_attachmentimg_" + i, url);
		}
		row.put("thread_url", threadUrl(t.tid));
		row.put("page_total", String.valueOf(pageTotal));
		row.put("showstamp", t.digest > 0 ? 1 : 0);
		row.put("stamp_tag", t.digest > 0 ? "精华" : "");
		row.put("special", "0");
		row.put("bug_thread", "bug".equals(t.kind) ? 1 : 0);
		row.put("blockname", b == null ? "" : b.name);
		row.put("city_name", c == null ? "" : c.name);
		row.put("banner_block_url", "");
		row.put("stamp", "");
		row.put("pic", pics.isEmpty() ? "" : pics.get(0));
		return row;
	}

	List<Topic> forumTopics() {
		List<Topic> out = new ArrayList<Topic>();
		for (Topic t : topics.values()) {
			if ("forum".equals(t.kind)) {
				out.add(t);
			}
		}
		return out;
	}

	static long lastPost(Topic t) {
		return t.posts.isEmpty() ? t.dateline : t.posts.get(t.posts.size() - 1).dateline;
	}

	static <T> List<T> page(List<T> all, int page, int count) {
		int from = Math.max(0, (page - 1) * count);
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	private Http.Res threads(Http.Req r) {
		User u = me(r);
		String action = r.p("action");
		int page = Math.max(1, r.i("page", 1));
		int count = Math.max(1, r.i("count", 20));
		if (action.equals("reply")) {
			return quickReply(r, u);
		}
		if (action.equals("newthread")) {
			return newThread(r, u);
		}
		if (action.equals("search_api")) {
			String q = r.p("srchtxt").trim();
			if (!q.isEmpty()) {
				searches.add(q);
			}
			List<Topic> hits = new ArrayList<Topic>();
			for (Topic t : topics.values()) {
				if (!q.isEmpty() && ("forum".equals(t.kind) || "bug".equals(t.kind)) && (t.subject.contains(q)
						|| (!t.posts.isEmpty() && t.posts.get(0).message.contains(q)) || name(t.authorid).equals(q))) {
					hits.add(t);
				}
			}
			Collections.reverse(hits);
			List<Object> list = a();
			int pages = (hits.size() + count - 1) / count;
			for (Topic t : page(hits, page, count)) {
				list.add(threadRow(t, u, pages));
			}
			return Http.Res.json(o("list_count", hits.size(), "page_total", pages, "list", list));
		}
		List<Topic> sel = new ArrayList<Topic>();
		if (action.equals("favorite") || action.equals("mythreadlist")) {
			if (u == null) {
				return Http.Res.json(o("error", "-1"));
			}
			if (action.equals("favorite")) {
				for (int i = u.favThreads.size() - 1; i >= 0; i--) {
					Topic t = topics.get(u.favThreads.get(i));
					if (t != null) {
						sel.add(t);
					}
				}
			} else {
				for (Topic t : topics.values()) {
					if (t.authorid == u.uid && !"kupai".equals(t.kind)) {
						sel.add(0, t);
					}
				}
			}
		} else if (action.equals("getindex")) {
			sel = forumTopics();
			Collections.sort(sel, new Comparator<Topic>() {
				@Override
				public int compare(Topic a, Topic b) {
					return Long.compare(lastPost(b), lastPost(a));
				}
			});
		} else {
			int fid = r.i("b_fid", r.i("fid", 0));
			int typeid = r.i("typeid", 0);
			String sort = r.p("sorttype");
			for (Topic t : topics.values()) {
				if (("forum".equals(t.kind) || "bug".equals(t.kind)) && (fid == 0 || t.fid == fid)
						&& (typeid == 0 || t.typeid == typeid)) {
					sel.add(t);
				}
			}
			final String st = sort;
			Collections.sort(sel, new Comparator<Topic>() {
				@Override
				public int compare(Topic a, Topic b) {
					if (a.displayorder != b.displayorder) {
						return b.displayorder - a.displayorder;
					}
					if ("2".equals(st)) {
						return Long.compare(b.dateline, a.dateline);
					}
					if ("3".equals(st)) {
						return (b.posts.size() + b.recommenders.size()) - (a.posts.size() + a.recommenders.size());
					}
					if ("4".equals(st) && a.digest != b.digest) {
						return b.digest - a.digest;
					}
					if ("5".equals(st)) {
						return b.posts.size() - a.posts.size();
					}
					return Long.compare(lastPost(b), lastPost(a));
				}
			});
			if ("4".equals(sort)) {
				List<Topic> dig = new ArrayList<Topic>();
				for (Topic t : sel) {
					if (t.digest > 0 || t.displayorder > 0) {
						dig.add(t);
					}
				}
				sel = dig;
			}
		}
		int pages = Math.max(1, (sel.size() + count - 1) / count);
		List<Object> out = a();
		for (Topic t : page(sel, page, count)) {
			Map<String, Object> row = threadRow(t, u, pages);
			if (action.equals("favorite")) {
				row.put("isnew", "0");
			}
			out.add(row);
		}
		if (out.isEmpty() && !action.equals("getindex")) {
			return Http.Res.json(o("error", "-1"));
		}
		return Http.Res.json(out);
	}

	private List<Object> credits(User u, int exp) {
		u.ext1 += exp;
		return a(o("credit_name", "经验", "change_value", exp));
	}

	private Http.Res newThread(Http.Req r, User u) {
		if (u == null) {
			return Http.Res.json(o("error", "-1", "return", "请先登录"));
		}
		int fid = r.i("fid", 0);
		if (!blocks.containsKey(fid)) {
			return Http.Res.json(o("error", "-2", "return", "版块不存在"));
		}
		String subject = r.p("subject").trim();
		if (subject.isEmpty()) {
			return Http.Res.json(o("error", "-2", "return", "标题不能为空"));
		}
		int tid = r.i("tid", 0);
		Topic t = topics.get(tid);
		if (t != null && t.authorid == u.uid) {
			// Editing one's own first post: the editor sends it as contentlist (<p>text</p>, <img>url</img>,
			// [attach]id[/attach], the location) and an empty message.
			t.subject = subject;
			t.posts.get(0).message = r.p("message").isEmpty() ? String.join("", r.all("contentlist")).replace("<p>", "")
					.replace("</p>", "\n").replace("<img>", "[img]").replace("</img>", "[/img]").trim() : r.p("message");
			return Http.Res.json(o("error", "1", "return", "编辑成功", "tid", String.valueOf(t.tid), "thread_url",
					threadUrl(t.tid), "credit_change", a()));
		}
		t = new Topic();
		t.tid = nextTid++;
		t.fid = fid;
		t.typeid = r.i("typeid", 0);
		t.authorid = u.uid;
		t.subject = subject;
		t.dateline = now();
		t.kind = blocks.get(fid).isbugforum == 1 ? "bug" : "forum";
		Post p = addPost(t, u.uid, r.p("message"), t.dateline, 0);
		p.mobileFrom = r.p("mobile_from");
		p.bbsVersion = r.p("bbs_version");
		p.mobileVersion = r.p("mobile_version");
		topics.put(t.tid, t);
		mentions(p.message, u.uid, t.tid, p.pid);
		taskProgress(u, "thread");
		return Http.Res.json(o("error", "1", "return", "发帖成功", "tid", String.valueOf(t.tid), "thread_url",
				threadUrl(t.tid), "credit_change", credits(u, 3)));
	}

	/** A reply to a thread (or to one of its floors); notices go to the thread's and the floor's authors. */
	Post reply(Topic t, User u, String message, int replyPid, Http.Req r) {
		Post p = addPost(t, u.uid, message, now(), replyPid);
		p.mobileFrom = r.p("mobile_from");
		p.bbsVersion = r.p("bbs_version");
		p.mobileVersion = r.p("mobile_version");
		if (t.authorid != u.uid) {
			notify(t.authorid, u.uid, "post", t.tid, p.pid, name(u.uid) + " 回复了你的帖子");
		}
		for (Post q : t.posts) {
			if (q.pid == replyPid && q.authorid != u.uid && q.authorid != t.authorid) {
				notify(q.authorid, u.uid, "post", t.tid, p.pid, name(u.uid) + " 回复了你的回帖");
			}
		}
		mentions(message, u.uid, t.tid, p.pid);
		taskProgress(u, "reply");
		return p;
	}

	private Http.Res quickReply(Http.Req r, User u) {
		if (u == null) {
			return Http.Res.json(o("error", "-1", "return", "请先登录"));
		}
		Topic t = topics.get(r.i("tid", 0));
		if (t == null) {
			return Http.Res.json(o("error", "-2", "return", "帖子不存在"));
		}
		if (r.p("message").trim().isEmpty()) {
			return Http.Res.json(o("error", "-2", "return", "回复内容不能为空"));
		}
		reply(t, u, r.p("message"), 0, r);
		return Http.Res.json(o("error", "1", "thread_url", threadUrl(t.tid), "return", "回复成功", "credit_change",
				credits(u, 1)));
	}

	List<Object> messageParts(String message) {
		List<Object> parts = a();
		String text = plain(message);
		if (!text.isEmpty()) {
			parts.add(o("type", "text", "content", text, "url", ""));
		}
		for (String url : pictures(message)) {
			parts.add(o("type", "image", "content", "", "url", url));
		}
		return parts;
	}

	private Http.Res replyThread(Http.Req r) {
		User u = me(r);
		if (u == null) {
			return Http.Res.json(o("error", "-1", "info", "请先登录"));
		}
		Topic t = topics.get(r.i("tid", 0));
		if (t == null) {
			return Http.Res.json(o("error", "-2", "info", "帖子不存在"));
		}
		String msg = r.p("message");
		if (msg.trim().isEmpty()) {
			return Http.Res.json(o("error", "-2", "info", "回复内容不能为空"));
		}
		Post p = reply(t, u, msg, "2".equals(r.p("replytype")) ? r.i("replied_post_id", 0) : 0, r);
		return Http.Res.json(o("error", "1", "info", "回复成功", "pid", String.valueOf(p.pid), "authorid",
				String.valueOf(u.uid), "author", u.username, "avatar", avatarUrl(u.uid), "avatarstatus",
				u.avatar == null ? "0" : "1", "isstick", "0", "hotrecommended", "0", "subject", "", "message",
				messageParts(msg), "position", String.valueOf(p.position), "dateline", date(p.dateline), "mobile_from",
				p.mobileFrom, "mobile_version", p.mobileVersion, "bbs_version", p.bbsVersion, "credit_change",
				credits(u, 1)));
	}

	private Http.Res viewDivide(Http.Req r) {
		User u = me(r);
		Topic t = topics.get(r.i("tid", 0));
		if (t == null) {
			return Http.Res.json(o("result", "0", "message", "帖子不存在"));
		}
		int size = Math.max(1, r.i("pagesize", 20));
		int pages = Math.max(1, (t.posts.size() + size - 1) / size);
		int page = "1".equals(r.p("lastfloor")) ? pages : Math.max(1, Math.min(pages, r.i("page", 1)));
		if (page == 1) {
			t.views++;
		}
		List<Object> list = a();
		for (Post p : page(t.posts, page, size)) {
			User a = user(p.authorid);
			list.add(o("subject", p.position == 1 ? t.subject : "", "message", messageParts(p.message), "pid",
					String.valueOf(p.pid), "author", a.username, "authorid", String.valueOf(a.uid), "avatar",
					avatarUrl(a.uid), "avatarstatus", a.avatar == null ? "0" : "1", "vipflag", a.vipflag, "ishonor",
					a.ishonor, "istest", a.istest, "customstatus", a.customstatus, "mobile_from", p.mobileFrom,
					"bbs_version", p.bbsVersion, "mobile_version", p.mobileVersion, "dateline", date(p.dateline),
					"position", String.valueOf(p.position), "hotrecommended", "0", "isstick", "0", "showstamp",
					t.digest > 0 && p.position == 1 ? "1" : "0", "stamp_tag", t.digest > 0 ? "精华" : "", "grouptitle",
					a.grouptitle, "groupid", a.groupid));
		}
		Block b = blocks.get(t.fid);
		return Http.Res.json(o("result", "1", "totalpage", String.valueOf(pages), "replies",
				String.valueOf(t.posts.size() - 1), "recommend_add", String.valueOf(t.recommenders.size()),
				"recomment_flag", u != null && t.recommenders.contains(u.uid) ? "1" : "0", "favorite_flag",
				u != null && u.favThreads.contains(t.tid) ? "1" : "0", "current_page", String.valueOf(page),
				"thread_authorid", String.valueOf(t.authorid), "forum_id", String.valueOf(t.fid), "forum_name",
				b == null ? "" : b.name, "thread_subject", t.subject, "list", list));
	}

	private Http.Res favorite(Http.Req r) {
		User u = me(r);
		if (u == null) {
			return Http.Res.json(o("result", "-1", "message", "请先登录"));
		}
		int tid = r.i("id", r.i("tid", 0));
		if (!topics.containsKey(tid)) {
			return Http.Res.json(o("result", "1", "message", "帖子不存在"));
		}
		if ("1".equals(r.p("tag"))) {
			u.favThreads.remove(Integer.valueOf(tid));
			return Http.Res.json(o("result", "0", "message", "已取消收藏"));
		}
		if (!u.favThreads.contains(tid)) {
			u.favThreads.add(tid);
		}
		return Http.Res.json(o("result", "0", "message", "收藏成功"));
	}

	private Http.Res recommend(Http.Req r, boolean add) {
		User u = me(r);
		if (u == null) {
			return Http.Res.json(o("result", "-1", "message", "请先登录"));
		}
		Topic t = topics.get(r.i("tid", 0));
		if (t == null) {
			return Http.Res.json(o("result", "1", "message", "帖子不存在"));
		}
		if (t.authorid == u.uid) {
			return Http.Res.json(o("result", "1", "message", "不能给自己的帖子点赞"));
		}
		if (add) {
			if (!t.recommenders.add(u.uid)) {
				return Http.Res.json(o("result", "1", "message", "您已经赞过了"));
			}
			notify(t.authorid, u.uid, "recommend", t.tid, t.posts.get(0).pid, name(u.uid) + " 赞了你的帖子");
			return Http.Res.json(o("result", "0", "message", "点赞成功"));
		}
		t.recommenders.remove(u.uid);
		return Http.Res.json(o("result", "0", "message", "已取消赞"));
	}

	private Http.Res versionIntro(Http.Req r) {
		Topic t = topics.get(r.i("tid", 0));
		if (t == null) {
			return Http.Res.json(o("result", "0", "list", a()));
		}
		List<Object> msgs = a();
		for (Post p : t.posts) {
			if (p.authorid == t.authorid) {
				msgs.addAll(messageParts(p.message));
			}
		}
		return Http.Res.json(o("result", "1", "list", a(o("subject", t.subject, "dateline", date(t.dateline), "message", msgs))));
	}

	// ---------------------------------------------------------------- tasks

	/** Counts an action towards the user's applied tasks. */
	void taskProgress(User u, String action) {
		for (Object to : l(seed.get("tasks"))) {
			String id = s(to, "taskid");
			String st = u.tasks.get(id);
			if (st != null && st.startsWith("doing:") && action.equals(s(to, "action"))) {
				int done = num(st.substring(6), 0) + 1;
				u.tasks.put(id, done >= n(to, "nums", 1) ? "draw" : "doing:" + done);
			}
		}
	}

	// ---------------------------------------------------------------- thread page

	private Http.Res page(Http.Req r) {
		String mod = r.p("mod");
		if (!mod.equals("viewthread")) {
			int fid = r.i("fid", 0);
			Block b = blocks.get(fid);
			return Http.Res.text(html(b == null ? "论坛" : b.name, "<p>" + esc(b == null ? "" : b.description) + "</p>", ""),
					"text/html; charset=utf-8");
		}
		User u = me(r);
		Topic t = topics.get(r.i("tid", 0));
		if (t == null) {
			return Http.Res.text(html("帖子不存在", "<p class='empty'>抱歉，指定的主题不存在或已被删除</p>", ""),
					"text/html; charset=utf-8");
		}
		int size = 20;
		int pages = Math.max(1, (t.posts.size() + size - 1) / size);
		int page = Math.max(1, Math.min(pages, r.i("page", 1)));
		int pid = r.i("pid", 0);
		for (Post p : t.posts) {
			if (p.pid == pid) {
				page = (p.position - 1) / size + 1;
			}
		}
		t.views++;
		boolean noImg = "3".equals(r.p("bitmapType"));
		StringBuilder sb = new StringBuilder();
		sb.append("<h1 id='subject'>").append(esc(t.subject)).append("</h1>");
		List<String> allPics = new ArrayList<String>();
		for (Post p : t.posts) {
			allPics.addAll(pictures(p.message));
		}
		for (Post p : page(t.posts, page, size)) {
			User a = user(p.authorid);
			sb.append("<div class='floor' id='pid").append(p.pid).append("'>");
			sb.append("<div class='head'><img class='avatar' src='").append(avatarUrl(a.uid))
					.append("' onclick='android.startUserCenterJs(\"").append(a.uid).append("\")'/>");
			sb.append("<span class='name'>").append(esc(a.username)).append("</span> <span class='group'>")
					.append(esc(a.grouptitle)).append("</span><span class='pos'>")
					.append(p.position == 1 ? "楼主" : p.position + "楼").append("</span></div>");
			if (p.replyPid != 0) {
				for (Post q : t.posts) {
					if (q.pid == p.replyPid) {
						sb.append("<blockquote>").append(esc(name(q.authorid))).append(": ")
								.append(esc(plain(q.message))).append("</blockquote>");
					}
				}
			}
			sb.append("<div class='msg'>").append(esc(plain(p.message)).replace("\n", "<br/>")).append("</div>");
			if (!noImg) {
				for (String url : pictures(p.message)) {
					sb.append("<img class='pic' src='").append(esc(url)).append("' onclick='showImage(")
							.append(allPics.indexOf(url)).append(")'/>");
				}
			}
			sb.append("<div class='foot'><span>").append(date(p.dateline)).append("</span>");
			sb.append("<a class='reply' onclick='replyFloor(\"").append(p.pid).append("\",\"").append(a.uid).append("\",\"")
					.append(esc(a.username).replace("\"", "")).append("\")'>回复</a></div></div>");
		}
		if (pages > 1) {
			sb.append("<div class='pages'>");
			for (int i = 1; i <= pages; i++) {
				sb.append(i == page ? "<b>" + i + "</b> " : "<a href='" + threadUrl(t.tid) + "&page=" + i + "'>" + i + "</a> ");
			}
			sb.append("</div>");
		}
		Map<String, Object> info = o("isCollected", u != null && u.favThreads.contains(t.tid) ? "1" : "0", "pid",
				String.valueOf(t.posts.get(0).pid), "fid", String.valueOf(t.fid), "postSubject", t.subject, "imageurl",
				allPics.isEmpty() ? "" : allPics.get(0), "isRecommend",
				u != null && t.recommenders.contains(u.uid) ? "1" : "0", "authorid", String.valueOf(t.authorid),
				"recommendNum", String.valueOf(t.recommenders.size()), "replyNum", String.valueOf(t.posts.size() - 1),
				"pageCount", String.valueOf(pages));
		StringBuilder js = new StringBuilder();
		js.append("var pageInfo=").append(Json.write(info)).append(";var pics=").append(Json.write(new ArrayList<Object>(allPics)))
				.append(";var tid=").append(t.tid).append(";var pageCount=").append(pages).append(";\n");
		js.append("function bridge(){return window.android;}\n");
		js.append("function showImage(i){if(bridge())bridge().startImageBrowberJs(JSON.stringify({imageUrls:pics,index:String(i)}));}\n");
		js.append("function replyFloor(pid,uid,name){if(bridge())bridge().getReplyDataParamsJs(JSON.stringify({pid:pid,authorid:uid,uid:uid,replyTo:name}));}\n");
		js.append("function scrollToTopInterface(){window.scrollTo(0,0);}\n");
		js.append("function scrollToFirstCommentInterface(){var f=document.getElementsByClassName('floor');if(f.length>1)f[1].scrollIntoView();}\n");
		js.append("function updateSoftInputInterface(v){}\n");
		js.append("function jumpPageInterface(n){location.href='").append(threadUrl(t.tid)).append("&mobile=2&from=qkapp&page='+n;}\n");
		js.append("function replyCbInterface(r){location.reload();}\n");
		js.append("function meetResultInterface(v){}\n");
		js.append("window.onload=function(){if(bridge())bridge().getPostContentDataJs(JSON.stringify(pageInfo));};\n");
		boolean night = !r.p("theme").isEmpty() && !"0".equals(r.p("theme"));
		return Http.Res.text(html(t.subject, sb.toString(), js.toString()).replace("<body>",
				night ? "<body class='night'>" : "<body>"), "text/html; charset=utf-8");
	}

	static String html(String title, String body, String js) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'/><meta name='viewport' content='width=device-width'/>"
				+ "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:8px}"
				+ ".night{background:#222;color:#ccc}.floor{border-bottom:1px solid #ddd;padding:6px 0}"
				+ ".avatar{width:32px;height:32px;border-radius:16px;vertical-align:middle}.pos{float:right;color:#999}"
				+ ".pic{max-width:100%;display:block;margin:4px 0}.foot{color:#999;font-size:12px}"
				+ ".reply{float:right;color:#36c}</style><script>" + js + "</script></head><body>" + body + "</body></html>";
	}

	// ---------------------------------------------------------------- adverts

	private Http.Res advert(Http.Req r, String file) {
		if (file.equals("prizeimg.php")) {
			List<Object> adverts = a();
			for (Object ad : l(seed.get("adverts"))) {
				Map<String, Object> x = new LinkedHashMap<String, Object>(m(ad));
				if (!x.containsKey("up_time")) {
					x.put("up_time", String.valueOf(now()));
				}
				adverts.add(x);
			}
			return Http.Res.json(o("result", 1, "advert", adverts, "banner_block", l(seed.get("banners"))));
		}
		if (file.equals("index.php") || (file.equals("api.php") && r.p("f").equals("getfrontcover"))) {
			List<Object> covers = a();
			long start = now() - 86400, end = now() + 30 * 86400;
			for (Object c : l(seed.get("frontcovers"))) {
				covers.add(o("ad_image", s(c, "ad_image"), "isDefault", s(c, "isDefault"), "ad_start_date",
						String.valueOf(start), "ad_end_date", String.valueOf(end)));
			}
			return Http.Res.json(o("frontcoversMD5", md5(Json.write(l(seed.get("frontcovers")))), "hasPushedNew",
					covers.isEmpty() ? "0" : "1", "hasPushed", covers.isEmpty() ? "0" : "1", "frontcovers", covers));
		}
		if (file.equals("api.php")) {
			List<Object> list = a();
			for (Object ad : l(seed.get("pushAdverts"))) {
				Map<String, Object> x = new LinkedHashMap<String, Object>(m(ad));
				x.put("expire_start", String.valueOf(now() - 3600));
				x.put("expire_end", String.valueOf(now() + 7 * 86400));
				list.add(x);
			}
			return Http.Res.json(o("result", "1", "cycle", "86400", "advert", list));
		}
		if (file.equals("appdown_api.php")) {
			return Apps.handle(this, r);
		}
		return Http.Res.notFound();
	}

	private Http.Res appUpdate(Http.Req r, String file) {
		if (file.equals("getResList")) {
			List<Object> out = a();
			Object body = Json.parse(r.body);
			for (Object p : l(m(m(body).get("data")).get("list"))) {
				for (Object app : l(seed.get("apps"))) {
					if (s(app, "app_package").equals(s(p, "packagename"))
							&& n(app, "app_ver_code", 1) > n(p, "versioncode", 0)) {
						out.add(o("icon", s(app, "app_icon"), "weburl", s(app, "app_down_url"), "packageName",
								s(app, "app_package"), "versionCode", n(app, "app_ver_code", 1), "version",
								s(app, "app_ver"), "size", s(app, "app_size"), "sId", s(app, "app_id"), "resId",
								s(app, "app_id"), "resName", s(app, "app_name"), "company", s(app, "app_comp"),
								"pubtime", s(app, "app_update_date"), "downloadtimes", s(app, "app_down_count"), "score",
								s(app, "app_comm"), "summary", s(app, "app_tag")));
					}
				}
			}
			return Http.Res.json(o("state", o("code", 200), "data", o("list", out)));
		}
		reports.add(o(file, r.body));
		return Http.Res.json(o("state", o("code", 200), "data", o()));
	}
}
