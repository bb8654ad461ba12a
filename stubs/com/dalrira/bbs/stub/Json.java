// Stands in for the forum server's JSON handling: a small writer and reader used by
// ForumServer for its replies, the JSON form fields the app sends and the seed file.
package com.dalrira.bbs.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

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

	static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Object v) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				quote(sb, e.getKey());
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object o : (List<Object>) v) {
				if (!first) {
					sb.append(',');
				}
				first = false;
				write(sb, o);
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			quote(sb, v.toString());
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '<':
				sb.append("\\u003c");
				break;
			default:
				if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		sb.append('"');
	}

	/** Reads a JSON text into Map, List, String, Double/Long, Boolean or null; null when it is not JSON. */
	static Object parse(String s) {
		if (s == null) {
			return null;
		}
		try {
			int[] pos = { 0 };
			Object v = value(s, pos);
			return v;
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void ws(String s, int[] p) {
		while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) {
			p[0]++;
		}
	}

	private static Object value(String s, int[] p) {
		ws(s, p);
		char c = s.charAt(p[0]);
		if (c == '{') {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			p[0]++;
			ws(s, p);
			if (s.charAt(p[0]) == '}') {
				p[0]++;
				return m;
			}
			while (true) {
				ws(s, p);
				String k = string(s, p);
				ws(s, p);
				p[0]++; // ':'
				m.put(k, value(s, p));
				ws(s, p);
				char d = s.charAt(p[0]++);
				if (d == '}') {
					return m;
				}
			}
		} else if (c == '[') {
			List<Object> l = new ArrayList<Object>();
			p[0]++;
			ws(s, p);
			if (s.charAt(p[0]) == ']') {
				p[0]++;
				return l;
			}
			while (true) {
				l.add(value(s, p));
				ws(s, p);
				char d = s.charAt(p[0]++);
				if (d == ']') {
					return l;
				}
			}
		} else if (c == '"') {
			return string(s, p);
		} else if (s.startsWith("true", p[0])) {
			p[0] += 4;
			return Boolean.TRUE;
		} else if (s.startsWith("false", p[0])) {
			p[0] += 5;
			return Boolean.FALSE;
		} else if (s.startsWith("null", p[0])) {
			p[0] += 4;
			return null;
		}
		int st = p[0];
		while (p[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(p[0])) >= 0) {
			p[0]++;
		}
		String num = s.substring(st, p[0]);
		if (num.isEmpty()) {
			throw new IllegalArgumentException("bad JSON at " + st);
		}
		if (num.matches("-?\\d+")) {
			return Long.valueOf(num);
		}
		return Double.valueOf(num);
	}

	private static String string(String s, int[] p) {
		StringBuilder sb = new StringBuilder();
		p[0]++;
		while (true) {
			char c = s.charAt(p[0]++);
			if (c == '"') {
				return sb.toString();
			}
			if (c == '\\') {
				char e = s.charAt(p[0]++);
				switch (e) {
				case 'n':
					sb.append('\n');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'u':
					sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16));
					p[0] += 4;
					break;
				default:
					sb.append(e);
				}
			} else {
				sb.append(c);
			}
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
