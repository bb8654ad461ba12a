/*
 * Adds one Flag string to XMLData; the constructor only calls the parent.
 */
package com.dalrira.bbs.entity;

public class CollectionBack extends XMLData {

	public String Flag;

	public CollectionBack() {
		super();
	}

}
