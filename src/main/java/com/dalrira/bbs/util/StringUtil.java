package com.dalrira.bbs.util;

/**
 * String utilities
 */
public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmptyOrWhitespace(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Turn null into an empty string
	 */
	public static String makeSafe(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Trim leading and trailing whitespace; null returns null
	 */
	public static String strip(String str) {
		return str == null ? null : str.trim();
	}

	/**
	 * Escape an XML attribute value
	 */
	public static String escapeXML(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
				break;
			}
		}
		return sb.toString();
	}

	/**
	 * Escape XML element content
	 */
	public static String escapeXmlContent(String str) {
		if (str == null) {
			return null;
		}
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
