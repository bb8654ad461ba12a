// Stands in for the app-centre server (adv/appdown_api.php on the advert hosts): the banner
// slides, the paged app list, one app's details and the download counter; the package files
// themselves are served under /apk/. The list's params.total is its number of pages, as the app
// compares it with the page it asks for.
package com.dalrira.bbs.stub;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.dalrira.bbs.stub.Json.a;
import static com.dalrira.bbs.stub.Json.o;

final class Apps {

	private Apps() {
	}

	static Map<String, Object> row(Forum f, Object app) {
		Map<String, Object> x = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "app_id", "app_down_url", "app_icon", "app_comp", "app_tag", "app_update_date",
				"app_package", "app_comm", "app_size", "app_name", "app_ver" }) {
			x.put(k, Forum.s(app, k));
		}
		Integer extra = f.downloads.get(Forum.s(app, "app_id"));
		x.put("app_down_count", String.valueOf(Forum.n(app, "app_down_count", 0) + (extra == null ? 0 : extra)));
		x.put("app_ver_code", String.valueOf(Forum.n(app, "app_ver_code", 1)));
		return x;
	}

	static Http.Res handle(Forum f, Http.Req r) {
		String action = r.p("action");
		List<Object> apps = Forum.l(f.seed.get("apps"));
		if (action.equals("slide")) {
			List<Object> data = a();
			for (Object app : apps) {
				if (!Forum.s(app, "app_banner_url").isEmpty()) {
					data.add(o("app_id", Forum.s(app, "app_id"), "app_banner_url", Forum.s(app, "app_banner_url")));
				}
			}
			return Http.Res.json(o("code", "200", "message", "success", "data", data));
		}
		if (action.equals("list")) {
			int size = Math.max(1, r.i("pagesize", 20));
			List<Object> data = a();
			for (Object app : Forum.page(apps, Math.max(1, r.i("page", 1)), size)) {
				data.add(row(f, app));
			}
			return Http.Res.json(o("code", "200", "message", "success", "params", o("total", String.valueOf((apps.size() + size - 1) / size)),
					"data", data));
		}
		for (Object app : apps) {
			if (Forum.s(app, "app_id").equals(r.p("app_id"))) {
				if (action.equals("downcount")) {
					Integer n = f.downloads.get(r.p("app_id"));
					f.downloads.put(r.p("app_id"), n == null ? 1 : n + 1);
					return Http.Res.json(o("code", "200", "message", "success"));
				}
				Map<String, Object> x = row(f, app);
				List<Object> imgs = a();
				for (Object shot : Forum.l(Forum.m(app).get("app_imgs"))) {
					imgs.add(o("url", String.valueOf(shot)));
				}
				x.put("app_imgs", imgs);
				return Http.Res.json(o("code", "200", "message", "success", "data", x));
			}
		}
		return Http.Res.json(o("code", "404", "message", "应用不存在", "data", null));
	}
}
