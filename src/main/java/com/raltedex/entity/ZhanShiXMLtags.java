/*
 * Reads a text tag's name and colour directly from JSON, without JSONReader.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文字标签: tag_name, color (如 #ff3366)
 */
public class ZhanShiXMLtags {
	private String tag_name;
	private String color;

	public ZhanShiXMLtags(JSONObject jsonObject) throws JSONException {
		tag_name = jsonObject.getString("tag_name");
		// color stays null when the key is missing or holds JSON null, whereas tag_name must be
		// present or getString throws JSONException.
		if (!jsonObject.isNull("color")) {
			color = jsonObject.getString("color");
		}
	}

	public String getTag_name() {
		return tag_name;
	}

	public String getColor() {
		return color;
	}
}
