/*
 * Represents a private-message conversation or message. Scalar fields come via
 * JSONReader.jsonToObject, plus a list of DetailsExpres built one per object in the "parse_expres"
 * array.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信会话 / 私信
 */
public class Msg_List {
	private String user_name;
	private String tuser_name;
	private String user_avatar;
	private String content;
	private String time;
	private int mlid;
	private int msg_count;
	private List<DetailsExpres> expres;

	public Msg_List(JSONObject jsonObject) throws JSONException {
		JSONReader.jsonToObject(jsonObject, this);
		// expres is always a non-null list, empty when "parse_expres" is absent; getJSONArray
		// throws JSONException if the key exists but holds no array, and getJSONObject does the
		// same for a non-object element.
		expres = new ArrayList<DetailsExpres>();
		if (jsonObject.has("parse_expres")) {
			JSONArray parse_expres = jsonObject.getJSONArray("parse_expres");
			for (int i = 0; i < parse_expres.length(); i++) {
				expres.add(new DetailsExpres(parse_expres.getJSONObject(i)));
			}
		}
	}

	public String getUser_name() {
		return user_name;
	}

	public String getTuser_name() {
		return tuser_name;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}

	public int getMlid() {
		return mlid;
	}

	public int getMsg_count() {
		return msg_count;
	}

	public List<DetailsExpres> getExpres() {
		return expres;
	}
}
