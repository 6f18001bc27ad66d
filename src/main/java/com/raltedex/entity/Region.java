/*
 * Map-backed region whose text form is the value under "name".
 */
package com.raltedex.entity;

/**
 * 区域
 */
public class Region extends FHashMap {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		return get("name").toString();
	}
}
