/*
 * Read-only title holder built from a JSON object through JSONReader.jsonToObject.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class Addrt {
	private String title;

	public Addrt(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getTitle() {
		return title;
	}
}
