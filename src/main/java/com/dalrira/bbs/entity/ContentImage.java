/*
 * Stores an image piece's address, which getData returns; the type name sits in the inherited type
 * field and stays null until setTypeName is called.
 */
package com.dalrira.bbs.entity;

/**
 * 表示帖子或者回帖中包含的图片实体
 */
public class ContentImage extends ContentType {
	private static final long serialVersionUID = 7594041557875145177L;
	private String imageUrl;

	@Override
	public String getTypeName() {
		return type;
	}

	@Override
	public String getData() {
		return imageUrl;
	}

	@Override
	public void setTypeName(String type) {
		this.type = type;
	}

	@Override
	public void setTypeData(String iamgeUrl) {
		this.imageUrl = iamgeUrl;
	}
}
