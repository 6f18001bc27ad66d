/*
 * A user row that adds introduce to PersonCenterDetails: the superclass parses its part first,
 * then JSONReader.jsonToObject receives the same JSON for introduce.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户行 (粉丝/关注/达人): 个人信息 + 简介
 */
public class MyFansItems extends PersonCenterDetails {
	private String introduce;

	public MyFansItems(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getIntroduce() {
		return introduce;
	}
}
