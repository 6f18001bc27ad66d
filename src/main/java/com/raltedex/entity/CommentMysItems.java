/*
 * Adds comment_id and scontent to PersonCenterItems.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我收到的评论: 分享项 + 评论ID、被评论分享的内容
 */
public class CommentMysItems extends PersonCenterItems {
	private int comment_id;
	private String scontent;

	public CommentMysItems(JSONObject jsonObject) throws JSONException {
		// The parent constructor runs first. The same JSON object is then mapped again onto this
		// instance to fill the two fields declared here.
		super(jsonObject);
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getComment_id() {
		return comment_id;
	}

	public String getScontent() {
		return scontent;
	}
}
