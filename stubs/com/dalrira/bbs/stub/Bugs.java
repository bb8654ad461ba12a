// Stands in for the forum server's bug-feedback calls: apkapi/buglist.php (list, click,
// confirm, "me too", the new-report form data) and bug.php (a new bug report).
package com.dalrira.bbs.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.dalrira.bbs.stub.Json.a;
import static com.dalrira.bbs.stub.Json.o;

final class Bugs {

	private Bugs() {
	}

	static Map<String, Object> seed(Forum f) {
		return Forum.m(f.seed.get("bug"));
	}

	static Http.Res handle(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		String mod = r.p("mod");
		if (mod.equals("newbug")) {
			Map<String, Object> s = seed(f);
			// the models the app has reported are products too; their type is the model name the app sends
			List<Object> products = new ArrayList<Object>(Forum.l(s.get("products")));
			for (String model : f.devices) {
				products.add(o("type", model, "name", model, "id", String.valueOf(100 + products.size())));
			}
			return Http.Res.json(o("result", "1", "message", "success", "data",
					o("mobile", u == null ? "" : u.mobile, "probabilitys", Forum.l(s.get("probabilitys")), "modules",
							Forum.l(s.get("modules")), "products", products, "rom_info",
							Forum.l(s.get("rom_info")), "rom_types", Forum.l(s.get("rom_types")))));
		}
		Forum.Topic t = f.topics.get(r.i("tid", 0));
		if (mod.equals("click")) {
			if (t != null) {
				t.extra.put("engineerreply", "0");
			}
			return Http.Res.json(o("result", t == null ? "0" : "1", "message", "success"));
		}
		if (mod.equals("alsomeet")) {
			if (u == null || t == null) {
				return Http.Res.json(o("result", "0", "message", u == null ? "请先登录" : "帖子不存在"));
			}
			if (!t.meToo.add(u.uid)) {
				return Http.Res.json(o("result", "0", "message", "您已经反馈过了"));
			}
			return Http.Res.json(o("result", "1", "message", "感谢您的反馈"));
		}
		if (mod.equals("confirm")) {
			for (Forum.Topic x : f.topics.values()) {
				if ("bug".equals(x.kind) && String.valueOf(x.tid).equals(r.p("bug_id")) && u != null && x.authorid == u.uid) {
					x.extra.put("status", "7");
					return Http.Res.json(o("result", "1", "message", "已确认解决"));
				}
			}
			return Http.Res.json(o("result", "0", "message", "无法确认"));
		}
		// getlist
		String type = r.p("type");
		String module = r.p("module_id");
		List<Forum.Topic> sel = new ArrayList<Forum.Topic>();
		for (Forum.Topic x : f.topics.values()) {
			if (!"bug".equals(x.kind)) {
				continue;
			}
			if (!module.isEmpty() && !"0".equals(module) && !module.equals(x.extra.get("fid")) && !module.equals(String.valueOf(x.fid))) {
				continue;
			}
			if (type.equals("my_bugs") && (u == null || x.authorid != u.uid)) {
				continue;
			}
			if (type.equals("same_phone_type") && !r.p("version").isEmpty() && !r.p("version").equals(x.extra.get("version"))) {
				continue;
			}
			sel.add(0, x);
		}
		int limit = Math.max(1, r.i("limit", 10));
		List<Object> list = a();
		for (Forum.Topic x : Forum.page(sel, Math.max(1, r.i("page", 1)), limit)) {
			String status = x.extra.containsKey("status") ? x.extra.get("status") : "1";
			list.add(o("title", x.subject, "author", f.name(x.authorid), "create_time", String.valueOf(x.dateline), "status",
					status, "able_4_confirm", "5".equals(status) ? "1" : "0", "bug_id", String.valueOf(x.tid), "tid",
					String.valueOf(x.tid), "fid", String.valueOf(x.fid), "thread_url", Forum.threadUrl(x.tid), "author_id",
					String.valueOf(x.authorid), "engineerreply",
					x.extra.containsKey("engineerreply") ? x.extra.get("engineerreply") : "0"));
		}
		return Http.Res.json(o("result", "1", "message", "success", "data", o("totalnum", String.valueOf(sel.size()), "list",
				list, "std_info", o("modules", Forum.l(seed(f).get("modules"))))));
	}

	static Http.Res newBug(Forum f, Http.Req r) {
		Forum.User u = f.me(r);
		if (u == null) {
			return Http.Res.json(o("error", "-1", "return", "请先登录"));
		}
		if (r.p("title").trim().isEmpty()) {
			return Http.Res.json(o("error", "-2", "return", "标题不能为空"));
		}
		int fid = r.i("fid", 0);
		for (Forum.Block b : f.blocks.values()) {
			if (fid == 0 && b.isbugforum == 1) {
				fid = b.fid;
			}
		}
		Forum.Topic t = new Forum.Topic();
		t.tid = f.nextTid++;
		t.kind = "bug";
		t.fid = fid;
		t.authorid = u.uid;
		t.subject = r.p("title");
		t.dateline = Forum.now();
		for (String k : new String[] { "product_id", "rom_id", "probability_id", "mobile", "pic_ids", "log_ids" }) {
			t.extra.put(k, r.p(k));
		}
		t.extra.put("fid", r.p("fid"));
		t.extra.put("status", "1");
		StringBuilder msg = new StringBuilder(r.p("description"));
		if (!r.p("repeat_step").isEmpty()) {
			msg.append("\n").append(r.p("repeat_step"));
		}
		for (String id : r.p("pic_ids").split(",")) {
			if (!id.trim().isEmpty()) {
				msg.append("[attach]").append(id.trim()).append("[/attach]");
			}
		}
		f.addPost(t, u.uid, msg.toString(), t.dateline, 0);
		f.topics.put(t.tid, t);
		return Http.Res.json(o("error", "1", "return", "提交成功", "tid", String.valueOf(t.tid)));
	}
}
