/*
 * A comment on a coupon, carrying youhui_title, content, user_name and create_time_format, filled
 * from JSON by JSONReader.jsonToObject and read-only afterwards.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class YouhuiComment {
	private String youhui_title;
	private String content;
	private String user_name;
	private String create_time_format;

	public YouhuiComment(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getYouhui_title() {
		return youhui_title;
	}

	public String getContent() {
		return content;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getCreate_time_format() {
		return create_time_format;
	}
}
