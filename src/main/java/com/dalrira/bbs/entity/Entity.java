package com.dalrira.bbs.entity;

import java.io.Serializable;

/**
 * Base class of entities. Entities are saved serialized in CoolYouAppState's object cache; cacheKey holds the key they were stored under.
 * SelectionManager uses the entities themselves as set elements, so equals/hashCode are not overridden here.
 */
public class Entity implements Serializable {

	private static final long serialVersionUID = 1L;

	protected String cacheKey;

	public Entity() {
		super();
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
