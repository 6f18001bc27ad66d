/*
 * Key and value strings mapped from JSON by JSONReader.jsonToObject. DetailsCommentsList builds
 * one for each parse_expres entry.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 表情: 代码 key, 图片地址 value
 */
public class DetailsExpres {
	private String key;
	private String value;

	public DetailsExpres(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
