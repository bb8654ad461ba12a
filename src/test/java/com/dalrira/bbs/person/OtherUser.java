package com.dalrira.bbs.person;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/** A second forum user talking to the stand-in over HTTP, as another phone would. */
final class OtherUser {

	private final String cookie;

	private OtherUser(String cookie) {
		this.cookie = cookie;
	}

	/** The user signed in on the app, with the app's own cookies. */
	static OtherUser app() {
		return new OtherUser(com.dalrira.bbs.util.FileTypeUtil.getCookies());
	}

	/** Signs in as the seed user with the given uid. */
	OtherUser(int uid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://bbs.forum.example/apkapi/login_rom_sso_new.php?openid=" + uid + "&session=s" + uid).openConnection();
		com.dalrira.bbs.AppTestSupport.read(c);
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet()) {
			if ("set-cookie".equalsIgnoreCase(h.getKey())) {
				for (String s : h.getValue()) {
					b.append(s.split(";")[0]).append("; ");
				}
			}
		}
		cookie = b.toString();
	}

	/** POSTs the name/value pairs to the url with this user's cookie; returns the body. */
	String post(String url, String... kv) throws Exception {
		return com.dalrira.bbs.AppTestSupport.post(cookie, url, kv);
	}
}
