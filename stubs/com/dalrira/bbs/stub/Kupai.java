// Stands in for the forum server's photo-sharing calls (apkapi/coolpynew.php, field "act"):
// featured feed, tags, campaigns, one photo post with its floors, praise, replies,
// publishing, deleting, a user's photo posts and complaints.
package com.dalrira.bbs.stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.dalrira.bbs.stub.Json.a;
import static com.dalrira.bbs.stub.Json.o;

final class Kupai {

	private Kupai() {
	}

	static Map<String, Object> row(Forum f, Forum.Topic t, Forum.User viewer) {
		Forum.User a = f.user(t.authorid);
		Object[] im = t.images.isEmpty() ? new Object[] { Forum.gen("photo", 640, 480, 0x7799bb), 640, 480 } : t.images.get(0);
		int fans = 0;
		for (Forum.User x : f.users.values()) {
			if (x.following.contains(a.uid)) {
				fans++;
			}
		}
		String description = t.posts.isEmpty() ? "" : Forum.plain(t.posts.get(0).message);
		return o("tid", String.valueOf(t.tid), "uid", String.valueOf(a.uid), "authorid", String.valueOf(a.uid), "image",
				o("imgurl", im[0], "width", im[1], "height", im[2]), "description", description, "views",
				String.valueOf(t.views), "replies", String.valueOf(t.posts.size() - 1), "recommend_add",
				String.valueOf(t.recommenders.size()), "dateline", Forum.date(t.dateline), "author", a.username,
				"recomment_flag", viewer != null && t.recommenders.contains(viewer.uid) ? 1 : 0, "fans", String.valueOf(fans),
				"rank", String.valueOf(a.stars), "grouptitle", a.grouptitle, "avatar", Forum.avatarUrl(a.uid));
	}

	static List<Forum.Topic> posts(Forum f, String tagid, int aid, int uid) {
		List<Forum.Topic> out = new ArrayList<Forum.Topic>();
		for (Forum.Topic t : f.topics.values()) {
			if ("kupai".equals(t.kind) && (tagid == null || tagid.equals(t.tagid)) && (aid == 0 || t.aid == aid)
					&& (uid == 0 || t.authorid == uid)) {
				out.add(0, t);
			}
		}
		return out;
	}

	static Object tag(Forum f, String tagid) {
		for (Object t : Forum.l(Forum.m(f.seed.get("kupai")).get("tags"))) {
			if (Forum.s(t, "tagid").equals(tagid)) {
				return t;
			}
		}
		return null;
	}

	static Http.Res handle(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		String act = r.p("act");
		int page = Math.max(1, r.i("page", 1));
		int size = Math.max(1, r.i("pagesize", 10));
		Map<String, Object> seed = Forum.m(f.seed.get("kupai"));
		switch (act) {
		case "populecoolpy": {
			List<Forum.Topic> all = posts(f, null, 0, 0);
			List<Object> list = a();
			for (Forum.Topic t : Forum.page(all, page, size)) {
				list.add(row(f, t, u));
			}
			Map<String, Object> out = o("result", "1", "message", "success", "popule",
					o("count", String.valueOf(Math.max(1, (all.size() + size - 1) / size)), "list", list));
			if (!all.isEmpty()) {
				List<Forum.Topic> byLaud = new ArrayList<Forum.Topic>(all);
				Collections.sort(byLaud, new Comparator<Forum.Topic>() {
					@Override
					public int compare(Forum.Topic a, Forum.Topic b) {
						return b.recommenders.size() - a.recommenders.size();
					}
				});
				out.put("frontcover", row(f, byLaud.get(0), u));
			}
			return Http.Res.json(out);
		}
		case "laud": {
			if (u == null) {
				return Http.Res.json(o("result", "-1", "message", "请先登录"));
			}
			Forum.Topic t = f.topics.get(r.i("tid", 0));
			if (t == null) {
				return Http.Res.json(o("result", "3", "message", "帖子不存在"));
			}
			if (t.authorid == u.uid) {
				return Http.Res.json(o("result", "2", "message", "不能赞自己的图片"));
			}
			if (!t.recommenders.add(u.uid)) {
				return Http.Res.json(o("result", "0", "message", "您已经赞过了"));
			}
			f.notify(t.authorid, u.uid, "recommend", t.tid, t.posts.get(0).pid, u.username + " 赞了你的图片");
			return Http.Res.json(o("result", "1", "message", "点赞成功"));
		}
		case "taglist": {
			List<Object> tags = a();
			for (Object t : Forum.l(seed.get("tags"))) {
				tags.add(o("tagid", Forum.s(t, "tagid"), "tagname", Forum.s(t, "tagname"), "tagdesc", Forum.s(t, "tagdesc"),
						"sort", Forum.s(t, "sort"), "tagimg", Forum.s(t, "tagimg"), "banner", Forum.s(t, "banner")));
			}
			return Http.Res.json(o("code", "200", "message", "success", "data", tags));
		}
		case "tagtop": {
			String tagid = r.p("tagid");
			Object t = tag(f, tagid);
			if (t == null) {
				return Http.Res.json(o("code", "404", "message", "标签不存在"));
			}
			List<Forum.Topic> all = posts(f, tagid, 0, 0);
			Map<Integer, Integer> zan = new java.util.LinkedHashMap<Integer, Integer>();
			for (Forum.Topic p : all) {
				Integer z = zan.get(p.authorid);
				zan.put(p.authorid, (z == null ? 0 : z) + p.recommenders.size());
			}
			List<Map.Entry<Integer, Integer>> es = new ArrayList<Map.Entry<Integer, Integer>>(zan.entrySet());
			Collections.sort(es, new Comparator<Map.Entry<Integer, Integer>>() {
				@Override
				public int compare(Map.Entry<Integer, Integer> a, Map.Entry<Integer, Integer> b) {
					return b.getValue() - a.getValue();
				}
			});
			List<Object> hot = a();
			for (Map.Entry<Integer, Integer> e : es.subList(0, Math.min(5, es.size()))) {
				hot.add(o("authorid", String.valueOf(e.getKey()), "author", f.name(e.getKey()), "zan",
						String.valueOf(e.getValue()), "avatar", Forum.avatarUrl(e.getKey())));
			}
			return Http.Res.json(o("code", "200", "message", "success", "publish", String.valueOf(all.size()), "data",
					o("tag", o("tagid", tagid, "tagname", Forum.s(t, "tagname"), "tagdesc", Forum.s(t, "tagdesc"), "sort",
							Forum.s(t, "sort"), "tagimg", Forum.s(t, "tagimg"), "topimg", Forum.s(t, "topimg")), "hot", hot)));
		}
		case "tags": {
			List<Forum.Topic> all = posts(f, r.p("tagid"), 0, 0);
			List<Object> list = a();
			for (Forum.Topic t : Forum.page(all, page, size)) {
				list.add(row(f, t, u));
			}
			return Http.Res.json(o("code", "200", "message", "success", "data", list, "pagintor",
					o("page", String.valueOf(page), "pagesize", String.valueOf(size), "pagecount",
							String.valueOf(Math.max(1, (all.size() + size - 1) / size)), "datacount", String.valueOf(all.size()))));
		}
		case "specialaction": {
			List<Object> list = a();
			boolean open = "1".equals(r.p("bpublist"));
			for (Object s : Forum.l(seed.get("activities"))) {
				if (open && Forum.n(s, "is_expired", 0) == 1) {
					continue;
				}
				list.add(o("aid", Forum.s(s, "aid"), "banner", Forum.s(s, "banner"), "subject", Forum.s(s, "subject"), "url",
						Forum.s(s, "url"), "description", Forum.s(s, "description"), "is_expired", Forum.n(s, "is_expired", 0)));
			}
			int pages = Math.max(1, (list.size() + size - 1) / size);
			return Http.Res.json(o("result", "1", "message", "success", "count", pages, "list", Forum.page(list, page, size)));
		}
		case "speciallist": {
			List<Forum.Topic> all = posts(f, null, r.i("aid", -1), 0);
			List<Object> list = a();
			for (Forum.Topic t : Forum.page(all, page, size)) {
				list.add(row(f, t, u));
			}
			return Http.Res.json(o("result", "1", "publish", String.valueOf(all.size()), "count",
					String.valueOf(Math.max(1, (all.size() + size - 1) / size)), "list", list));
		}
		case "mycoolpy": {
			List<Forum.Topic> all = posts(f, null, 0, r.i("uid", u == null ? -1 : u.uid));
			List<Object> list = a();
			for (Forum.Topic t : Forum.page(all, page, size)) {
				list.add(row(f, t, u));
			}
			return Http.Res.json(o("result", all.isEmpty() ? "0" : "1", "data",
					o("count", String.valueOf(Math.max(1, (all.size() + size - 1) / size)), "list", list)));
		}
		case "info":
			return info(f, r, u, size);
		case "reply": {
			if (u == null) {
				return Http.Res.json(o("result", "-1", "message", "请先登录"));
			}
			Object info = Json.parse(r.p("replyinfo"));
			Forum.Topic t = f.topics.get(Forum.n(info, "tid", 0));
			if (t == null || !"kupai".equals(t.kind)) {
				return Http.Res.json(o("result", "0", "message", "帖子不存在"));
			}
			String text = Forum.s(info, "text");
			if (text.trim().isEmpty()) {
				return Http.Res.json(o("result", "0", "message", "回复内容不能为空"));
			}
			r.params.put("mobile_from", Forum.s(info, "mobile_from"));
			r.params.put("bbs_version", Forum.s(info, "bbs_version"));
			r.params.put("mobile_version", Forum.s(info, "mobile_version"));
			Forum.Post p = f.reply(t, u, text, 0, r);
			Object floor = Json.parse(Forum.s(info, "replyfloor"));
			if (floor == null && Forum.m(info).get("replyfloor") instanceof Map) {
				floor = Forum.m(info).get("replyfloor");
			}
			p.replyBase = Forum.s(floor, "baseinfo");
			p.replyMessage = Forum.s(floor, "message");
			return Http.Res.json(o("result", "1", "message", "回复成功"));
		}
		case "delete": {
			Forum.Topic t = f.topics.get(r.i("tid", 0));
			if (u == null || t == null || t.authorid != u.uid) {
				return Http.Res.json(o("result", "0", "message", "无权删除"));
			}
			f.topics.remove(t.tid);
			return Http.Res.json(o("result", "1", "message", "删除成功"));
		}
		case "publish": {
			if (u == null) {
				return Http.Res.json(o("result", "-1", "message", "请先登录"));
			}
			Object info = Json.parse(r.p("publishinfo"));
			List<Object> images = Forum.l(Forum.m(info).get("images"));
			if (images.isEmpty()) {
				return Http.Res.json(o("result", "0", "message", "请至少上传一张图片"));
			}
			Forum.Topic t = new Forum.Topic();
			t.tid = f.nextTid++;
			t.kind = "kupai";
			t.authorid = u.uid;
			t.aid = Forum.n(info, "aid", 0);
			t.tagid = Forum.s(info, "tagid");
			t.location = Forum.s(info, "location");
			t.dateline = Forum.now();
			String description = Forum.s(info, "description");
			t.subject = description.length() > 20 ? description.substring(0, 20) : description;
			for (Object im : images) {
				String url = Forum.s(im, "url");
				t.images.add(new Object[] { url, Forum.n(im, "width", 640), Forum.n(im, "height", 480) });
			}
			Forum.Post p = f.addPost(t, u.uid, description, t.dateline, 0);
			p.mobileFrom = Forum.s(info, "mobile_from");
			p.bbsVersion = Forum.s(info, "bbs_version");
			p.mobileVersion = Forum.s(info, "mobile_version");
			f.topics.put(t.tid, t);
			return Http.Res.json(o("result", "1", "message", "发布成功", "data",
					o("tid", String.valueOf(t.tid), "aid", String.valueOf(t.aid))));
		}
		case "complaints":
			f.reports.add(o("tid", r.p("tid"), "ctype", r.p("ctype"), "ctext", r.p("ctext")));
			return Http.Res.json(o("result", "1", "message", "举报成功"));
		default:
			return Http.Res.json(o("result", "0", "message", "unknown act"));
		}
	}

	private static Http.Res info(Forum f, Http.Req r, Forum.User u, int size) {
		Forum.Topic t = f.topics.get(r.i("tid", 0));
		if (t == null || !"kupai".equals(t.kind)) {
			return Http.Res.json(o("result", "0", "message", "该图片已被删除"));
		}
		if ("1".equals(r.p("baddviews"))) {
			t.views++;
		}
		Forum.User a = f.user(t.authorid);
		List<Forum.Post> floors = new ArrayList<Forum.Post>(t.posts.subList(1, t.posts.size()));
		int pages = Math.max(1, (floors.size() + size - 1) / size);
		int page = "1".equals(r.p("lastfloor")) ? pages : Math.max(1, Math.min(pages, r.i("page", 1)));
		List<Object> subs = a();
		for (Forum.Post p : Forum.page(floors, page, size)) {
			Forum.User pa = f.user(p.authorid);
			subs.add(o("author", pa.username, "authorid", String.valueOf(pa.uid), "position", p.position - 1, "avatarurl",
					Forum.avatarUrl(pa.uid), "message", p.message, "dateline", Forum.date(p.dateline), "mobile_from",
					p.mobileFrom, "bbs_version", p.bbsVersion, "mobile_version", p.mobileVersion, "groupid", pa.groupid,
					"grouptitle", pa.grouptitle, "replyfloor", o("baseinfo", p.replyBase, "message", p.replyMessage)));
		}
		List<Object> images = a();
		for (Object[] im : t.images) {
			images.add(o("url", im[0], "height", im[2], "width", im[1]));
		}
		Forum.Post first = t.posts.get(0);
		return Http.Res.json(o("aid", String.valueOf(t.aid), "author", a.username, "authorid", String.valueOf(a.uid),
				"subject", t.subject, "pagecount", pages, "description", Forum.plain(first.message), "views",
				String.valueOf(t.views), "groupid", a.groupid, "grouptitle", a.grouptitle, "replies",
				String.valueOf(floors.size()), "floors", floors.size(), "avatarurl", Forum.avatarUrl(a.uid),
				"recommend_add", String.valueOf(t.recommenders.size()), "dateline", Forum.date(t.dateline), "bbs_version",
				first.bbsVersion, "mobile_version", first.mobileVersion, "mobile_from", first.mobileFrom,
				"recomment_flag", u != null && t.recommenders.contains(u.uid) ? 1 : 0, "follow_flag",
				u != null && u.following.contains(a.uid) ? 1 : 0, "location", t.location, "message", images, "subs", subs));
	}
}
