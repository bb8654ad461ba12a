/*
 * Turns XML response strings into entity objects and keeps the latest apk and subject lists in
 * DataCacheUtil. Every parse goes through getXMLData, which feeds the text to a SAX reader driven
 * by the given handler and returns whatever the handler built. It returns null on empty input or
 * on any failure. The cache readers parse the text stored for a version key, and the update
 * methods store fresh text only when it parses.
 */
package com.dalrira.bbs.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.CollectionBack;
import com.dalrira.bbs.entity.SubjectData;
import com.dalrira.bbs.entity.XMLData;
import com.dalrira.bbs.service.ApkBeanXMLDataHandler;
import com.dalrira.bbs.service.CollectionBackXMLDataHandler;
import com.dalrira.bbs.service.GameHttpService;
import com.dalrira.bbs.service.SubjectListXMLDataHandler;
import com.dalrira.bbs.service.XMLHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class XMLUtil {
	/**
	 * One factory is shared by all calls, but each parse asks it for a new parser.
	 */
	private static final SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();

	/**
	 * Only the text "true", in any letter case, counts as "no update needed"; null and anything
	 * else give false.
	 */
	public static boolean isNotneedUpdate(String xmlStr) {
		boolean flag;
		if ("true".equalsIgnoreCase(xmlStr)) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;

	}

	/**
	 * The cache key is the request name followed by the version, so version "3" reads the entry
	 * under REQUESTNAME_GETAPKBENAS + "3". Returns null when nothing is stored or the text doesn't
	 * parse.
	 */
	public static ArrayList<ApkBean> getAppBeansFromCache(Context context, String version) {
		String mResponse = DataCacheUtil.getInstance(context).getData(
				GameHttpService.REQUESTNAME_GETAPKBENAS + version);
		XMLDataFactory.ListXMLData data = (XMLDataFactory.ListXMLData) getXMLData(mResponse,
				new ApkBeanXMLDataHandler(context));
		ArrayList<ApkBean> list = null;
		if (data == null) {
			list = null;
		} else {
			list = data.getItems();
		}
		return list;
	}

	public static ArrayList<ApkBean> getAppBeans(final String data, Context context) {
		ArrayList<ApkBean> list = null;
		if (!StringUtil.isEmptyOrWhitespace(data)) {
			XMLDataFactory.ListXMLData mXMLData = (XMLDataFactory.ListXMLData) getXMLData(data,
					new ApkBeanXMLDataHandler(context));
			if (mXMLData != null) {
				list = mXMLData.getItems();
			}
		}
		return list;
	}

	public static boolean getAppBeansNewAndUpdateCache(String xmlStr, String version,
			Context context) {
		boolean flag = false;
		// A response of "true" is neither parsed nor stored, so the old cache entry stays and
		// false is returned.
		if (!StringUtil.isEmptyOrWhitespace(xmlStr) && !isNotneedUpdate(xmlStr)) {
			XMLDataFactory.ListXMLData mXMLData = (XMLDataFactory.ListXMLData) getXMLData(xmlStr,
					new ApkBeanXMLDataHandler(context));
			if (mXMLData != null) {
				// The raw text is stored, not the parsed object, so the cache readers parse it
				// again on every read.
				DataCacheUtil.getInstance(context).saveResponse(
						GameHttpService.REQUESTNAME_GETAPKBENAS + version, mXMLData.getmTimeStamp(),
						xmlStr);
				flag = true;
			}
		}
		return flag;
	}

	public static ArrayList<SubjectData> getSubjectDataFromCahce(Context context, String version) {
		String mResponse = DataCacheUtil.getInstance(context).getData(
				GameHttpService.REQUESTNAME_GETSUBJECTDATAS + version);
		XMLDataFactory.objectListXMLData data = (XMLDataFactory.objectListXMLData) getXMLData(
				mResponse, new SubjectListXMLDataHandler(context));
		ArrayList<SubjectData> list = null;
		if (data == null) {
			list = null;
		} else {
			list = data.getItems();
		}
		return list;
	}

	public static ArrayList<SubjectData> getSubjectDatas(final String data, Context context) {
		ArrayList<SubjectData> list = null;
		if (!StringUtil.isEmptyOrWhitespace(data)) {
			XMLDataFactory.objectListXMLData mXMLData = (XMLDataFactory.objectListXMLData) getXMLData(
					data, new SubjectListXMLDataHandler(context));
			if (mXMLData != null) {
				list = mXMLData.getItems();
			}
		}
		return list;
	}

	public static boolean getSubjectDatasNewAndUpdateCache(String xmlStr, String version,
			Context context) {
		boolean flag = false;
		if (!StringUtil.isEmptyOrWhitespace(xmlStr) && !isNotneedUpdate(xmlStr)) {
			XMLDataFactory.objectListXMLData mXMLData = (XMLDataFactory.objectListXMLData) getXMLData(
					xmlStr, new SubjectListXMLDataHandler(context));
			if (mXMLData != null) {
				DataCacheUtil.getInstance(context).saveResponse(
						GameHttpService.REQUESTNAME_GETSUBJECTDATAS + version,
						mXMLData.getmTimeStamp(), xmlStr);
				flag = true;
			}
		}
		return flag;
	}

	public static CollectionBack getCollectionBack(final String data, Context context) {
		CollectionBack collectionBack = null;
		if (!StringUtil.isEmptyOrWhitespace(data)) {
			collectionBack = (CollectionBack) getXMLData(data, new CollectionBackXMLDataHandler());
		}
		return collectionBack;
	}

	public static XMLData getXMLData(final String response, final XMLHandler xmlHandler) {
		XMLData data = null;
		if (TextUtils.isEmpty(response)) {
			data = null;
		} else {
			try {
				InputSource input = new InputSource(new StringReader(StringUtil
						.strip(response.replaceAll("&", "&amp;"))));
				final XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
				// The handler holds the result between parse and getXMLData, so locking on it
				// keeps two threads that share a handler from reading each other's result.
				synchronized (xmlHandler) {
					xmlReader.setContentHandler(xmlHandler);
					xmlReader.parse(input);
					data = xmlHandler.getXMLData();
				}
			} catch (Exception e) {
				data = null;
				Log.e("", "getXMLData Exception:" + e);
			} catch (Error e) {
				data = null;
				Log.e("", "getXMLData error:" + e);
			}
		}
		return data;
	}
}
