// Stands in for the forum server's JSON handling: Gson writes ForumServer's replies and reads the
// JSON form fields the app sends and the seed file; o, a and str build and read those values.
package com.dalrira.bbs.stub;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.stream.JsonReader;

final class Json {

	// Nulls are written out; whole numbers are read as Long (not Gson's usual Double), so that they are
	// written back as "1", not "1.0".
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping()
			.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	private Json() {
	}

	/** An ordered object from key, value pairs. */
	static Map<String, Object> o(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put(String.valueOf(kv[i]), kv[i + 1]);
		}
		return m;
	}

	static List<Object> a(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	/** The JSON text; "<" is escaped so that the text can stand inside a page's script. */
	static String write(Object v) {
		return GSON.toJson(v).replace("<", "\\u003c");
	}

	/** Reads a JSON text into Map, List, String, Long/Double, Boolean or null; null when it is not JSON. */
	static Object parse(String s) {
		if (s == null) {
			return null;
		}
		try {
			return GSON.getAdapter(Object.class).read(new JsonReader(new StringReader(s)));
		} catch (Exception e) {
			return null;
		}
	}

	/** A field of a parsed object as text ("" when absent). */
	@SuppressWarnings("unchecked")
	static String str(Object obj, String key) {
		if (!(obj instanceof Map)) {
			return "";
		}
		Object v = ((Map<String, Object>) obj).get(key);
		if (v == null) {
			return "";
		}
		if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v instanceof String ? (String) v : (v instanceof Map || v instanceof List ? write(v) : v.toString());
	}
}
