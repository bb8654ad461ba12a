/*
 * Serializable holder of a result string and a message, both empty by default.
 */
package com.dalrira.bbs.entity;

import java.io.Serializable;

public class EncounterInfo implements Serializable{

	public String result = "";
	public String message = "";
	
}
