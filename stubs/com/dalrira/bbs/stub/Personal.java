// Stands in for the forum server's personal calls: private letters (space_pm_apk.php),
// follows, fans, visitors and profiles (home.php), tasks, level, medals, the @friend list,
// VIP verification (against the seed's list of IMEI/SN pairs) and the user's own profile data.
package com.dalrira.bbs.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dalrira.bbs.stub.Json.a;
import static com.dalrira.bbs.stub.Json.o;

final class Personal {

	private Personal() {
	}

	// ---------------------------------------------------------------- letters

	static Map<String, Object> letterRow(Forum f, Forum.Letter le, int me) {
		int other = le.from == me ? le.to : le.from;
		return o("avatarUrl", Forum.avatarUrl(le.from), "CommName", f.name(other), "CommUserID", String.valueOf(other),
				"content", le.msg, "dateLine", Forum.date(le.dateline), "dateline", Forum.date(le.dateline), "unread",
				le.to == me && le.unread ? 1 : 0, "SenderName", f.name(le.from), "SenderUserID", String.valueOf(le.from),
				"pmid", String.valueOf(le.id));
	}

	static boolean visible(Forum.Letter le, int me) {
		return (le.from == me && !le.deletedByFrom) || (le.to == me && !le.deletedByTo);
	}

	static Http.Res letters(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		String op = r.p("op");
		if (u == null) {
			return Http.Res.json(o("error", -1, "page_total", 0, "return", a(), "message", "请先登录"));
		}
		int me = u.uid;
		if (op.equals("send")) {
			int to = r.i("touid", 0);
			String msg = r.p("msg");
			if (to == 0 || msg.trim().isEmpty()) {
				return Http.Res.json(o("error", 0, "content", "", "dateline", "", "message", "内容不能为空"));
			}
			Forum.Letter le = new Forum.Letter();
			le.id = f.nextId++;
			le.from = me;
			le.to = to;
			le.msg = msg;
			le.dateline = Forum.now();
			f.letters.add(le);
			f.user(to);
			return Http.Res.json(o("error", 1, "content", msg, "dateline", Forum.date(le.dateline)));
		}
		if (op.equals("delete") || op.equals("setpmstatus")) {
			for (String other : r.all("deluid")) {
				int otherUid = Forum.num(other, -1);
				for (Forum.Letter le : f.letters) {
					boolean pair = (le.from == me && le.to == otherUid) || (le.to == me && le.from == otherUid);
					if (!pair) {
						continue;
					}
					if (op.equals("setpmstatus")) {
						if (le.to == me) {
							le.unread = false;
						}
					} else if (le.from == me) {
						le.deletedByFrom = true;
					} else {
						le.deletedByTo = true;
					}
				}
			}
			return Http.Res.json(o("error", 1));
		}
		if (op.equals("showmsg")) {
			int other = r.i("touid", 0);
			List<Forum.Letter> conv = new ArrayList<Forum.Letter>();
			for (Forum.Letter le : f.letters) {
				if (visible(le, me) && ((le.from == me && le.to == other) || (le.to == me && le.from == other))) {
					conv.add(le);
				}
			}
			int size = 10;
			int pages = (conv.size() + size - 1) / size;
			int page = r.i("page", pages);
			List<Object> out = a();
			// Page 1 holds the oldest letters, the last page the newest.
			int end = conv.size() - (pages - page) * size;
			for (int i = Math.max(0, end - size); i < Math.max(0, end); i++) {
				out.add(letterRow(f, conv.get(i), me));
			}
			for (Forum.Letter le : conv) {
				if (le.to == me) {
					le.unread = false;
				}
			}
			return Http.Res.json(o("error", 1, "page_total", pages, "return", out));
		}
		// privatemsg: one row per conversation, newest first.
		Map<Integer, Forum.Letter> last = new LinkedHashMap<Integer, Forum.Letter>();
		Map<Integer, Integer> unread = new LinkedHashMap<Integer, Integer>();
		for (int i = f.letters.size() - 1; i >= 0; i--) {
			Forum.Letter le = f.letters.get(i);
			if (!visible(le, me)) {
				continue;
			}
			int other = le.from == me ? le.to : le.from;
			if (!last.containsKey(other)) {
				last.put(other, le);
				unread.put(other, 0);
			}
			if (le.to == me && le.unread) {
				unread.put(other, unread.get(other) + 1);
			}
		}
		List<Forum.Letter> rows = new ArrayList<Forum.Letter>(last.values());
		int size = 10;
		int pages = (rows.size() + size - 1) / size;
		List<Object> out = a();
		for (Forum.Letter le : Forum.page(rows, Math.max(1, r.i("page", 1)), size)) {
			Map<String, Object> row = letterRow(f, le, me);
			row.put("unread", unread.get(le.from == me ? le.to : le.from));
			out.add(row);
		}
		return Http.Res.json(o("error", 1, "page_total", pages, "return", out));
	}

	// ---------------------------------------------------------------- home.php

	static Map<String, Object> userRow(Forum f, Forum.User x, Forum.User viewer) {
		boolean iFollow = viewer != null && viewer.following.contains(x.uid);
		boolean followsMe = viewer != null && x.following.contains(viewer.uid);
		return o("uid", String.valueOf(x.uid), "username", x.username, "avatar", Forum.avatarUrl(x.uid), "sightml",
				x.customstatus, "mutual", iFollow && followsMe ? "1" : "0", "vmutual", iFollow ? "1" : "0", "grouptitle",
				x.grouptitle);
	}

	static Http.Res userList(Forum f, Http.Req r, List<Forum.User> list, Forum.User viewer, Integer visitorCount) {
		int count = Math.max(1, r.i("count", 10));
		int pages = (list.size() + count - 1) / count;
		List<Object> rows = a();
		for (Forum.User x : Forum.page(list, Math.max(1, r.i("page", 1)), count)) {
			rows.add(userRow(f, x, viewer));
		}
		Map<String, Object> data = o("count", pages, "user", rows);
		if (visitorCount != null) {
			data.put("visitorcount", visitorCount);
		}
		return Http.Res.json(o("result", list.isEmpty() ? "0" : "1", "data", data));
	}

	static Http.Res home(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		String mod = r.p("mod");
		String op = r.p("op");
		if (mod.equals("follow")) {
			if (op.equals("add") || op.equals("del")) {
				if (u == null) {
					return Http.Res.json(o("result", "-1", "message", "请先登录"));
				}
				int target = r.i("fuid", 0);
				if (target == 0) {
					for (Forum.User x : f.users.values()) {
						if (x.username.equals(r.p("fname"))) {
							target = x.uid;
						}
					}
				}
				if (target == 0 || target == u.uid) {
					return Http.Res.json(o("result", "2", "message", target == 0 ? "用户不存在" : "不能关注自己"));
				}
				if (op.equals("add")) {
					u.following.add(target);
					f.notify(target, u.uid, "system", 0, 0, u.username + " 关注了你");
					return Http.Res.json(o("result", "1", "message", "关注成功"));
				}
				u.following.remove(target);
				return Http.Res.json(o("result", "1", "message", "已取消关注"));
			}
			int uid = r.i("uid", u == null ? 0 : u.uid);
			Forum.User who = f.users.get(uid);
			if (who == null) {
				return Http.Res.json(o("result", u == null ? "-1" : "0", "data", o("count", 0, "user", a())));
			}
			List<Forum.User> list = new ArrayList<Forum.User>();
			if (op.equals("followerlist")) {
				for (int id : who.following) {
					list.add(f.user(id));
				}
			} else {
				for (Forum.User x : f.users.values()) {
					if (x.following.contains(uid)) {
						list.add(x);
					}
				}
			}
			return userList(f, r, list, u, null);
		}
		if (mod.equals("spacecp")) {
			int uid = r.i("uid", u == null ? 0 : u.uid);
			Forum.User who = f.users.get(uid);
			if (who == null) {
				return Http.Res.json(o("result", "0", "message", "用户不存在", "data", o("count", 0, "user", a())));
			}
			if (op.equals("visitors")) {
				List<Forum.User> list = new ArrayList<Forum.User>();
				List<Integer> ids = new ArrayList<Integer>(who.visitors.keySet());
				for (int i = ids.size() - 1; i >= 0; i--) {
					list.add(f.user(ids.get(i)));
				}
				return userList(f, r, list, u, list.size());
			}
			if (u != null && u.uid != uid) {
				who.visitors.remove(u.uid);
				who.visitors.put(u.uid, Forum.now());
			}
			who.views++;
			List<Forum.Topic> own = new ArrayList<Forum.Topic>();
			for (Forum.Topic t : f.topics.values()) {
				if (t.authorid == uid && "forum".equals(t.kind)) {
					own.add(0, t);
				}
			}
			int size = Math.max(1, r.i("pagesize", 10));
			int pages = (own.size() + size - 1) / size;
			List<Object> list = a();
			for (Forum.Topic t : Forum.page(own, Math.max(1, r.i("page", 1)), size)) {
				list.add(f.threadRow(t, u, pages));
			}
			Map<String, Object> data = f.userData(who);
			// The other user's page shows 粉丝 from "fans" and 关注 from "followers": the
			// login reply's meanings swapped.
			data.put("fans", data.put("followers", data.get("fans")));
			data.put("avatar", Forum.avatarUrl(who.uid));
			Map<String, Object> row = userRow(f, who, u);
			data.put("mutual", row.get("vmutual"));
			data.put("threadlist", o("count", pages, "list", list));
			return Http.Res.json(o("result", "1", "data", data));
		}
		if (mod.equals("task")) {
			return tasks(f, r, u);
		}
		if (mod.equals("level")) {
			if (u == null) {
				return Http.Res.json(o("result", "0", "message", "请先登录"));
			}
			int credits = u.ext1;
			int level = 1;
			for (int step : new int[] { 50, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 }) {
				if (credits >= step) {
					level++;
				}
			}
			return Http.Res.json(o("result", "1", "message", "success", "data",
					o("uid", String.valueOf(u.uid), "username", u.username, "credits", String.valueOf(credits), "level",
							String.valueOf(level))));
		}
		if (mod.equals("avatarupload")) {
			if (u == null || r.files.isEmpty()) {
				return Http.Res.json(o("result", "0", "message", u == null ? "请先登录" : "没有收到文件"));
			}
			u.avatar = r.files.get(0).data;
			return Http.Res.json(o("result", "1", "message", "头像上传成功", "data",
					o("avatar", Forum.avatarUrl(u.uid) + "&v=" + Forum.now())));
		}
		return Http.Res.notFound();
	}

	static Http.Res tasks(Forum f, Http.Req r, Forum.User u) {
		if (u == null) {
			return Http.Res.json(o("result", 0, "message", "请先登录"));
		}
		String id = r.p("id");
		String what = r.p("do");
		if (what.equals("apply") || what.equals("draw")) {
			Object task = null;
			for (Object t : Forum.l(f.seed.get("tasks"))) {
				if (Forum.s(t, "taskid").equals(id)) {
					task = t;
				}
			}
			if (task == null) {
				return Http.Res.json(o("result", 0, "message", "任务不存在"));
			}
			String st = u.tasks.get(id);
			if (what.equals("apply")) {
				if (st != null) {
					return Http.Res.json(o("result", 0, "message", "您已经申请过该任务"));
				}
				u.tasks.put(id, "doing:0");
				return Http.Res.json(o("result", 1, "message", "申请任务成功"));
			}
			if (!"draw".equals(st)) {
				return Http.Res.json(o("result", 0, "message", "任务尚未完成"));
			}
			u.tasks.put(id, "done");
			u.ext1 += Forum.n(task, "bonus", 0);
			u.ext2 += Forum.n(task, "prize", 0);
			return Http.Res.json(o("result", 1, "message", "领取奖励成功：" + Forum.s(task, "reward_cn")));
		}
		Map<String, Object> groups = new LinkedHashMap<String, Object>();
		for (String g : new String[] { "newhand", "daytask", "achitask" }) {
			List<Object> datas = a();
			int completed = 0;
			for (Object t : Forum.l(f.seed.get("tasks"))) {
				if (!g.equals(Forum.s(t, "group"))) {
					continue;
				}
				String st = u.tasks.get(Forum.s(t, "taskid"));
				int nums = Forum.n(t, "nums", 1);
				int done = st == null ? 0 : st.startsWith("doing:") ? Forum.num(st.substring(6), 0) : nums;
				if ("done".equals(st)) {
					completed++;
				}
				int tid = Forum.n(t, "tid", 0);
				datas.add(o("status", "done".equals(st) ? "1" : "0", "taskid", Forum.s(t, "taskid"), "uid",
						st == null ? "" : String.valueOf(u.uid), "donenums", done, "nums", nums, "name", Forum.s(t, "name"),
						"description", Forum.s(t, "description"), "reward_cn", Forum.s(t, "reward_cn"), "prize",
						Forum.n(t, "prize", 0), "bonus", Forum.n(t, "bonus", 0), "thread_url",
						tid == 0 ? "" : Forum.threadUrl(tid) + "&threadtype=" + Forum.s(t, "threadtype"), "subject",
						f.topics.containsKey(tid) ? f.topics.get(tid).subject : "", "tid", String.valueOf(tid), "fid",
						f.topics.containsKey(tid) ? String.valueOf(f.topics.get(tid).fid) : "0"));
			}
			groups.put(g, o("total", datas.size(), "completed", completed, "datas", datas));
		}
		return Http.Res.json(o("result", 1, "message", "success", "data", groups));
	}

	// ---------------------------------------------------------------- others

	static Http.Res friends(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		if (u == null) {
			return Http.Res.json(o("result", "0", "count", 0, "data", a()));
		}
		String q = r.p("search_str").trim();
		List<Forum.User> list = new ArrayList<Forum.User>();
		for (Forum.User x : f.users.values()) {
			boolean related = u.following.contains(x.uid) || x.following.contains(u.uid);
			if (x.uid != u.uid && (q.isEmpty() ? related : x.username.contains(q))) {
				list.add(x);
			}
		}
		int count = Math.max(1, r.i("count", 20));
		int pages = (list.size() + count - 1) / count;
		List<Object> data = a();
		for (Forum.User x : Forum.page(list, Math.max(1, r.i("page", 1)), count)) {
			data.add(o("username", x.username, "avatarurl", Forum.avatarUrl(x.uid), "uid", String.valueOf(x.uid), "depart",
					x.grouptitle, "name", x.username));
		}
		if (data.isEmpty()) {
			return Http.Res.json(o("result", "0", "count", 0, "data", data));
		}
		return Http.Res.json(o("result", q.isEmpty() ? "1" : "2", "count", pages, "data", data));
	}

	static Http.Res medals(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		if (u == null) {
			return Http.Res.json(o("result", "0", "message", "请先登录", "num", "0", "data", a()));
		}
		List<Object> data = a();
		for (String id : u.medals) {
			data.add(o("medalid", id));
		}
		return Http.Res.json(o("result", "1", "message", "success", "num", String.valueOf(data.size()), "data", data));
	}

	static Http.Res vip(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		if (u == null) {
			return Http.Res.json(o("result", 1, "message", "请先登录"));
		}
		if (r.p("imei").trim().isEmpty() || r.p("sn").trim().isEmpty()) {
			return Http.Res.json(o("result", 2, "message", "IMEI和SN不能为空"));
		}
		// VIP goes to the maker's own devices: an IMEI and SN pair the forum has on its list.
		for (Object d : Forum.l(f.seed.get("vipDevices"))) {
			if (Forum.s(d, "imei").equals(r.p("imei").trim()) && Forum.s(d, "sn").equals(r.p("sn").trim())) {
				u.vipflag = "1";
				return Http.Res.json(o("result", 0, "message", "认证成功"));
			}
		}
		return Http.Res.json(o("result", 3, "message", "认证失败，该设备不在认证名单中"));
	}

	static Http.Res userInfo(Forum f, Http.Req r, String file) {
		Forum.User u = f.me(r);
		if (u == null) {
			return Http.Res.json(o("code", "401", "result", 1, "message", "请先登录"));
		}
		if (file.equals("renameuser.php")) {
			String name = r.p("username").trim();
			if (u.renamed) {
				return Http.Res.json(o("result", 1, "message", "昵称只能修改一次"));
			}
			for (Forum.User x : f.users.values()) {
				if (x != u && x.username.equals(name)) {
					return Http.Res.json(o("result", 1, "message", "该昵称已被使用"));
				}
			}
			if (name.isEmpty()) {
				return Http.Res.json(o("result", 1, "message", "昵称不能为空"));
			}
			u.username = name;
			u.renamed = true;
			return Http.Res.json(o("result", 0, "message", "修改成功"));
		}
		if (file.equals("renamecustomstatus.php")) {
			u.customstatus = r.p(r.params.containsKey("customstatus") ? "customstatus" : "custonstatus");
			return Http.Res.json(o("result", 0, "message", "修改成功"));
		}
		if (file.equals("setuserinfo.php")) {
			for (String k : r.params.keySet()) {
				String v = r.p(k);
				switch (k) {
				case "gender": u.gender = v; break;
				case "resideprovince": u.province = v; break;
				case "residecity": u.city = v; break;
				case "residedist": u.dist = v; break;
				case "residecommunity": u.community = v; break;
				case "mobile": u.mobile = v; break;
				case "privacy": u.privacy = v; break;
				case "realname": u.realname = v; break;
				case "address": u.address = v; break;
				case "birthyear": u.birthyear = v; break;
				case "birthmonth": u.birthmonth = v; break;
				case "birthday": u.birthday = v; break;
				default: break;
				}
			}
			return Http.Res.json(o("code", "200", "message", "success"));
		}
		return Http.Res.json(o("code", "200", "message", "success", "data",
				o("gender", u.gender, "resideprovince", u.province, "residecity", u.city, "residedist", u.dist,
						"residecommunity", u.community, "birthyear", u.birthyear, "birthmonth", u.birthmonth, "birthday",
						u.birthday, "mobile", u.mobile, "address", u.address, "privacy", u.privacy, "realname",
						u.realname)));
	}
}
