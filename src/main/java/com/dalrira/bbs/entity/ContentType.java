/*
 * Base for the pieces of a post: each subclass keeps its own payload, while the type name lives in
 * this shared protected field.
 */
package com.dalrira.bbs.entity;

public abstract class ContentType extends Entity {
	private static final long serialVersionUID = 842743132568366399L;
	protected String type;
	public abstract String getTypeName();
	public abstract String getData();
	
	public abstract void setTypeName(String name);
	public abstract void setTypeData(String data);
}
