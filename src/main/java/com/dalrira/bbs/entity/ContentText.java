/*
 * Stores a text piece's words, which getData returns and ConcreteContent.toString joins; its type
 * name stays null until setTypeName is called.
 */
package com.dalrira.bbs.entity;

/**
 * 表示帖子或者回帖中包含的文字实体
 */
public class ContentText extends ContentType {
	private static final long serialVersionUID = -4545272840979130123L;
	private String words;

	@Override
	public String getTypeName() {
		return type;
	}

	@Override
	public String getData() {
		return words;
	}

	@Override
	public void setTypeName(String name) {
		this.type = name;
	}

	@Override
	public void setTypeData(String data) {
		this.words = data;
	}

}
