/*
 * User id and avatar pair, read-only after JSONReader.jsonToObject maps the given JSON object onto
 * it.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class DetailsCollects {
	private int uid;
	private String user_avatar;

	public DetailsCollects(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getUid() {
		return uid;
	}

	public String getUser_avatar() {
		return user_avatar;
	}
}
