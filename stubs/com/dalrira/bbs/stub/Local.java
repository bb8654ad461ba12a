// Stands in for the forum server's city-group calls (apkapi/city.php, mod=home|my):
// city home and threads, activities, the city list and ranking, members, levels, joining,
// quitting, announcements, group and admin applications, and posting in a city.
package com.dalrira.bbs.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.dalrira.bbs.stub.Json.a;
import static com.dalrira.bbs.stub.Json.o;

final class Local {

	private static final int[] LEVELS = { 0, 100, 300, 800, 2000, 5000 };

	private Local() {
	}

	static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = o("ret_no", "0", "ret_message", "success");
		m.putAll(o(kv));
		return m;
	}

	static Http.Res fail(String message) {
		return Http.Res.json(o("ret_no", "1", "ret_message", message));
	}

	static int level(int credits) {
		int lv = 0;
		for (int s : LEVELS) {
			if (credits >= s) {
				lv++;
			}
		}
		return lv;
	}

	static List<Forum.Topic> cityTopics(Forum f, int fid, String kind) {
		List<Forum.Topic> out = new ArrayList<Forum.Topic>();
		for (Forum.Topic t : f.topics.values()) {
			if (kind.equals(t.kind) && (fid == 0 || t.cityFid == fid)) {
				out.add(0, t);
			}
		}
		return out;
	}

	static int credits(Forum f, Forum.City c) {
		int posts = 0;
		for (Forum.Topic t : cityTopics(f, c.fid, "city")) {
			posts += t.posts.size();
		}
		return c.credits + posts * 2 + c.members.size() * 5;
	}

	static Map<String, Object> cityInfo(Forum f, Forum.City c) {
		int threads = 0, posts = 0, today = 0;
		for (Forum.Topic t : cityTopics(f, c.fid, "city")) {
			threads++;
			posts += t.posts.size();
			for (Forum.Post p : t.posts) {
				if ((p.dateline + 8 * 3600) / 86400 == Forum.today()) {
					today++;
				}
			}
		}
		int credits = credits(f, c);
		return o("fid", String.valueOf(c.fid), "name", c.name, "todayposts", String.valueOf(today), "membernum",
				String.valueOf(c.members.size()), "threads", String.valueOf(threads), "posts", String.valueOf(posts),
				"commoncredits", String.valueOf(credits), "icon", c.icon, "announce", c.announce, "flevel",
				String.valueOf(level(credits)));
	}

	static Map<String, Object> myInfo(Forum f, Forum.User u) {
		Forum.City c = u == null ? null : f.cities.get(u.cityFid);
		if (c == null) {
			return null;
		}
		int credits = 0;
		for (Forum.Topic t : cityTopics(f, c.fid, "city")) {
			for (Forum.Post p : t.posts) {
				if (p.authorid == u.uid) {
					credits += 2;
				}
			}
		}
		return o("fid", String.valueOf(c.fid), "city_name", c.name, "groupid", u.groupid, "credits", String.valueOf(credits),
				"level", String.valueOf(level(credits)), "role", String.valueOf(c.members.get(u.uid)), "name", c.name,
				"first_char", c.firstChar);
	}

	/** A city's name as the forum keeps it: without the "市" that a location adds. */
	static String cityName(String name) {
		return name == null ? "" : name.trim().replaceAll("市$", "");
	}

	static Forum.City byName(Forum f, String name) {
		String n = cityName(name);
		for (Forum.City c : f.cities.values()) {
			if (!n.isEmpty() && c.name.replaceAll("市$", "").equals(n)) {
				return c;
			}
		}
		return null;
	}

	static Map<String, Object> threadList(Forum f, int fid, int page, Forum.User u) {
		List<Forum.Topic> all = cityTopics(f, fid, "city");
		int size = 20;
		int pages = (all.size() + size - 1) / size;
		List<Object> rows = a();
		for (Forum.Topic t : Forum.page(all, page, size)) {
			rows.add(f.threadRow(t, u, pages));
		}
		return o("total_num", all.size(), "page_num", pages, "page_end", page >= pages ? 1 : 0, "datalist", rows);
	}

	static Map<String, Object> localUser(Forum f, int uid, Forum.City c) {
		return o("uid", String.valueOf(uid), "username", f.name(uid), "avator", Forum.avatarUrl(uid), "level",
				String.valueOf(c.members.get(uid)));
	}

	static Http.Res handle(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		String mod = r.p("mod");
		String action = r.p("action");
		int page = Math.max(1, r.i("page", 1));
		if (mod.equals("home")) {
			switch (action) {
			case "index": {
				Forum.City c = f.cities.get(r.i("fid", 0));
				if (c == null) {
					c = byName(f, r.p("lbs_city"));
				}
				boolean applied = false;
				List<Map<String, String>> apps = f.groupApplications.get(cityName(r.p("lbs_city")));
				for (Map<String, String> app : apps == null ? new ArrayList<Map<String, String>>() : apps) {
					applied = applied || (u != null && app.get("uid").equals(String.valueOf(u.uid)));
				}
				return Http.Res.json(ok("city_info", c == null ? null : cityInfo(f, c), "boolapply", applied ? "1" : "0",
						"my_info", myInfo(f, u), "thread_list", c == null ? null : threadList(f, c.fid, 1, u)));
			}
			case "threads":
				return Http.Res.json(ok("thread_list", threadList(f, r.i("fid", 0), page, u)));
			case "activities": {
				boolean all = "all".equals(r.p("type")) || "1".equals(r.p("type"));
				List<Forum.Topic> list = cityTopics(f, all ? 0 : r.i("fid", 0), "activity");
				int size = 10;
				List<Object> rows = a();
				for (Forum.Topic t : Forum.page(list, page, size)) {
					Map<String, Object> row = f.threadRow(t, u, 1);
					String logo = t.extra.get("logo");
					if (logo != null && !logo.isEmpty()) {
						Forum.Stored st = f.files.get(Forum.num(logo.split(",")[0], -1));
						row.put("b_attachmentimg_1", st != null ? st.url : logo);
					}
					rows.add(row);
				}
				return Http.Res.json(ok("activity_list",
						o("type", all ? "all" : "local", "page_num", String.valueOf((list.size() + size - 1) / size), "datalist", rows)));
			}
			case "allcity": {
				List<Object> cityList = a();
				List<Forum.City> sorted = new ArrayList<Forum.City>(f.cities.values());
				for (Forum.City c : sorted) {
					cityList.add(o("name", c.name, "fid", String.valueOf(c.fid), "first_char", c.firstChar));
				}
				Collections.sort(sorted, new Comparator<Forum.City>() {
					@Override
					public int compare(Forum.City a, Forum.City b) {
						return b.members.size() - a.members.size();
					}
				});
				List<Object> hot = a();
				for (Forum.City c : sorted.subList(0, Math.min(6, sorted.size()))) {
					hot.add(o("name", c.name, "fid", String.valueOf(c.fid), "first_char", c.firstChar));
				}
				return Http.Res.json(ok("hot_list", hot, "city_list", cityList, "my_info", myInfo(f, u)));
			}
			case "top": {
				final boolean day = !"month".equals(r.p("type"));
				List<Forum.City> sorted = new ArrayList<Forum.City>(f.cities.values());
				final Map<Integer, Integer> hot = new java.util.HashMap<Integer, Integer>();
				for (Forum.City c : sorted) {
					int h = 0;
					for (Forum.Topic t : cityTopics(f, c.fid, "city")) {
						for (Forum.Post p : t.posts) {
							if (Forum.now() - p.dateline < (day ? 86400 : 30 * 86400L)) {
								h++;
							}
						}
					}
					hot.put(c.fid, h * 10 + c.members.size());
				}
				Collections.sort(sorted, new Comparator<Forum.City>() {
					@Override
					public int compare(Forum.City a, Forum.City b) {
						return hot.get(b.fid) - hot.get(a.fid);
					}
				});
				List<Object> list = a();
				for (Forum.City c : sorted) {
					Map<String, Object> info = cityInfo(f, c);
					list.add(o("city_name", c.name, "fid", String.valueOf(c.fid), "hot", String.valueOf(hot.get(c.fid)),
							"threads", info.get("threads"), "membernum", info.get("membernum"), "commoncredits",
							info.get("commoncredits"), "icon", c.icon, "flevel", info.get("flevel")));
				}
				return Http.Res.json(ok("city_list", list));
			}
			case "users": {
				Forum.City c = f.cities.get(r.i("fid", 0));
				if (c == null) {
					return fail("城市不存在");
				}
				List<Object> admins = a();
				List<Integer> members = new ArrayList<Integer>();
				String q = r.p("username").trim();
				for (Map.Entry<Integer, Integer> e : c.members.entrySet()) {
					if (e.getValue() == 1 || e.getValue() == 2) {
						admins.add(localUser(f, e.getKey(), c));
					} else if (q.isEmpty() || f.name(e.getKey()).contains(q)) {
						members.add(e.getKey());
					}
				}
				int size = 20;
				int pages = (members.size() + size - 1) / size;
				List<Object> rows = a();
				for (int uid : Forum.page(members, page, size)) {
					rows.add(localUser(f, uid, c));
				}
				return Http.Res.json(ok("admin_list", page == 1 ? admins : a(), "user_list",
						o("total_num", members.size(), "page_num", pages, "page_end", page >= pages ? 1 : 0, "datalist", rows)));
			}
			case "levelset": {
				List<Object> rows = a();
				for (int i = 0; i < LEVELS.length; i++) {
					rows.add(o("level", String.valueOf(i + 1), "score", String.valueOf(LEVELS[i]), "logo",
							Forum.gen("lv" + (i + 1), 48, 48, 0xe0a030)));
				}
				return Http.Res.json(ok("datalist", rows));
			}
			default:
				return fail("unknown action");
			}
		}
		if (u == null) {
			return fail("请先登录");
		}
		switch (action) {
		case "join": {
			Forum.City c = f.cities.get(r.i("fid", 0));
			if (c == null) {
				return fail("城市不存在");
			}
			Forum.City old = f.cities.get(u.cityFid);
			if (old != null && old != c) {
				old.members.remove(u.uid);
			}
			if (!c.members.containsKey(u.uid)) {
				c.members.put(u.uid, 0);
			}
			u.cityFid = c.fid;
			u.cityLevel = String.valueOf(c.members.get(u.uid));
			return Http.Res.json(ok());
		}
		case "quit": {
			Forum.City c = f.cities.get(r.i("fid", 0));
			if (c == null || !c.members.containsKey(u.uid)) {
				return fail("您不是该城市成员");
			}
			c.members.remove(u.uid);
			u.cityFid = 0;
			u.cityLevel = "";
			return Http.Res.json(ok());
		}
		case "groupapply":
		case "applyOwner": {
			// groupapply asks to open a group for the city it names (lbs_city); applyOwner to run the city fid.
			boolean group = action.equals("groupapply");
			String name = cityName(r.p("lbs_city"));
			Forum.City c = group ? null : f.cities.get(r.i("fid", 0));
			if (group ? name.isEmpty() : c == null) {
				return fail("城市不存在");
			}
			Map<String, String> app = new java.util.LinkedHashMap<String, String>(r.params);
			app.put("uid", String.valueOf(u.uid));
			if (!group) {
				c.applications.add(app);
			} else {
				if (!f.groupApplications.containsKey(name)) {
					f.groupApplications.put(name, new ArrayList<Map<String, String>>());
				}
				f.groupApplications.get(name).add(app);
			}
			return Http.Res.json(ok("ret_message", "申请已提交，请等待审核"));
		}
		case "saveannounce": {
			Forum.City c = f.cities.get(r.i("fid", 0));
			Integer role = c == null ? null : c.members.get(u.uid);
			if (role == null || (role != 1 && role != 2)) {
				return fail("只有管理员可以修改公告");
			}
			c.announce = r.p("announce");
			return Http.Res.json(ok());
		}
		case "newthread":
		case "newactivity": {
			if (action.equals("newactivity") && "1".equals(r.p("optionalitem"))) {
				List<Object> fields = a();
				for (Object it : Forum.l(f.seed.get("activityItems"))) {
					fields.add(o("key", Forum.s(it, "key"), "value", Forum.s(it, "value")));
				}
				return Http.Res.json(ok("ret_fields", fields));
			}
			// A thread goes to the block id it is sent, and none is refused; an activity, which the
			// app sends without one, goes to the user's city.
			if (action.equals("newthread") && r.p("fid").isEmpty()) {
				return fail("没有指定发帖的城市");
			}
			int fid = r.i("fid", u.cityFid);
			Forum.City c = f.cities.get(fid);
			if (c == null || !c.members.containsKey(u.uid)) {
				return fail("请先加入该城市");
			}
			if (r.p("subject").trim().isEmpty()) {
				return fail("标题不能为空");
			}
			Forum.Topic t = new Forum.Topic();
			t.tid = f.nextTid++;
			t.kind = action.equals("newthread") ? "city" : "activity";
			t.fid = fid;
			t.cityFid = fid;
			t.typeid = r.i("typeid", 0);
			t.authorid = u.uid;
			t.subject = r.p("subject");
			t.dateline = Forum.now();
			for (String k : new String[] { "type", "logo", "pic", "activity_deadline", "activity_time", "activity_number",
					"activity_gender", "address", "item" }) {
				if (r.params.containsKey(k)) {
					t.extra.put(k, r.p(k));
				}
			}
			StringBuilder msg = new StringBuilder(r.p("message"));
			for (String pic : r.p("pic").split(",")) {
				if (!pic.trim().isEmpty()) {
					msg.append("[attach]").append(pic.trim()).append("[/attach]");
				}
			}
			Forum.Post p = f.addPost(t, u.uid, msg.toString(), t.dateline, 0);
			p.mobileFrom = r.p("mobile_from");
			p.bbsVersion = r.p("bbs_version");
			p.mobileVersion = r.p("mobile_version");
			f.topics.put(t.tid, t);
			f.mentions(p.message, u.uid, t.tid, p.pid);
			return Http.Res.json(ok("result", o("tid", String.valueOf(t.tid), "thread_url", Forum.threadUrl(t.tid),
					"credit_change", a(o("credit_name", "经验", "change_value", 2)))));
		}
		default:
			return fail("unknown action");
		}
	}
}
