/*
 * System message entry holding mid, title and time as strings, all filled from JSON by
 * JSONReader.jsonToObject and read-only afterwards.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class Sys_Msgs {
	private String mid;
	private String title;
	private String time;

	public Sys_Msgs(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getMid() {
		return mid;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}
}
