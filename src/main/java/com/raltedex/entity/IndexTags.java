/*
 * Holds a single name, either filled from JSON through JSONReader.jsonToObject or set directly on
 * an instance made with the no-argument constructor.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class IndexTags {
	private String name;

	public IndexTags() {
	}

	public IndexTags(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
