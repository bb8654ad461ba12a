package com.dalrira.bbs.entity;

import java.io.Serializable;

/**
 * 实体基类。实体经 CoolYouAppState 的对象缓存序列化保存，cacheKey 记录它所存入的缓存键。
 * SelectionManager 以实体本身作为集合元素，故这里不重写 equals/hashCode。
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String cacheKey;

	public Entity() {
		super();
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
