/*
 * Comment record parsed field by field from JSON, with an optional list of expression entries.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论
 */
public class DetailsCommentsList {
	private String user_avatar;
	private String user_name;
	private String content;
	private String time;
	private List<DetailsExpres> expres;

	public DetailsCommentsList(JSONObject jsonObject) throws JSONException {
		// The four text keys are required. getString throws JSONException when one is missing, and
		// the exception leaves the constructor.
		user_avatar = jsonObject.getString("user_avatar");
		user_name = jsonObject.getString("user_name");
		content = jsonObject.getString("content");
		time = jsonObject.getString("time");
		expres = new ArrayList<DetailsExpres>();
		// parse_expres is optional. Without it the list is empty rather than null, so callers can
		// iterate it directly.
		if (jsonObject.has("parse_expres")) {
			JSONArray parse_expres = jsonObject.getJSONArray("parse_expres");
			for (int i = 0; i < parse_expres.length(); i++) {
				expres.add(new DetailsExpres(parse_expres.getJSONObject(i)));
			}
		}
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public List<DetailsExpres> getExpres() {
		return expres;
	}
}
