package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class NearByUser {
	private int uid;
	private String user_name;
	private String user_avatar;
	private String locate_time_format;
	private int is_follow;
	private double xpoint;
	private double ypoint;

	public NearByUser(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getUid() {
		return uid;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getLocate_time_format() {
		return locate_time_format;
	}

	public int getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}

	public double getXpoint() {
		return xpoint;
	}

	public double getYpoint() {
		return ypoint;
	}
}
