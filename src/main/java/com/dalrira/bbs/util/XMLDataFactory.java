/*
 * Holds the two list containers that parsed responses fill item by item: one for ApkBean rows and
 * one for SubjectData rows. Each also has a total count that only code in this package can set.
 */
package com.dalrira.bbs.util;

import com.dalrira.bbs.entity.ApkBean;
import com.dalrira.bbs.entity.SubjectData;
import com.dalrira.bbs.entity.XMLData;

import java.util.ArrayList;

public class XMLDataFactory {
	public static class ListXMLData extends XMLData {
		private final ArrayList<ApkBean> mList = new ArrayList<ApkBean>();
		private int mTotalCount;

		public void addItem(final ApkBean listItem) {
			mList.add(listItem);
		}

		@SuppressWarnings("unchecked")
		public ArrayList<ApkBean> getItems() {
			// Returns a shallow copy, so callers can add or remove entries without changing this
			// list, though the item objects are shared.
			return (ArrayList<ApkBean>) mList.clone();
		}

		void setTotalCount(final int totalCount) {
			mTotalCount = totalCount;
		}

		public int getTotalCount() {
			return mTotalCount;
		}
	}

	public static class objectListXMLData extends XMLData {
		private final ArrayList<SubjectData> mList = new ArrayList<SubjectData>();
		private int mTotalCount;

		public void addItem(final SubjectData listItem) {
			mList.add(listItem);
		}

		@SuppressWarnings("unchecked")
		public ArrayList<SubjectData> getItems() {
			return (ArrayList<SubjectData>) mList.clone();
		}

		void setTotalCount(final int totalCount) {
			mTotalCount = totalCount;
		}

		public int getTotalCount() {
			return mTotalCount;
		}
	}
}
