/*
 * Holds a result string, a message and a list of field-less Data entries, all starting non-null.
 */
package com.dalrira.bbs.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BugConfirmInfo implements Serializable {
	public String result = "";
	public String message = "";
	public ArrayList<Data> data = new ArrayList<Data>();

	public class Data implements Serializable {

		
	}
}
