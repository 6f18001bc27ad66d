/*
 * Extends the home entry with name, vice_name, desc, is_new and is_hot. The superclass constructor
 * first reads its required keys, then JSONReader.jsonToObject is handed the same JSON for the
 * fields declared here.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页列表项: 首页项 + 名称、简介、新/热标记
 */
public class HomeMessage extends HomeHeadImage {
	private String name;
	private String vice_name;
	private String desc;
	private int is_new;
	private int is_hot;

	public HomeMessage(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getName() {
		return name;
	}

	public String getVice_name() {
		return vice_name;
	}

	public String getDesc() {
		return desc;
	}

	public int getIs_new() {
		return is_new;
	}

	public int getIs_hot() {
		return is_hot;
	}
}
