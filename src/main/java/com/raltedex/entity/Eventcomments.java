/*
 * Event comment with exactly the parsing and fields of DetailsCommentsList, under its own type.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动评论, 与分享评论同一结构
 */
public class Eventcomments extends DetailsCommentsList {

	public Eventcomments(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}
}
