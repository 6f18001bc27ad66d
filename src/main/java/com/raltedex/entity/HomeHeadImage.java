/*
 * Parses one home-page entry from JSON by hand, without JSONReader. Ten scalar keys are required
 * and "tags" is optional, and the object is read-only after construction.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页项 (广告图), type 决定打开的页面
 */
public class HomeHeadImage {
	private int id;
	private int type;
	private String img;
	private int cid;
	private int count;
	private String url;
	private int share_id;
	private int cate_id;
	private String cate_name;
	private int data_id;
	private List<String> tags;

	public HomeHeadImage(JSONObject jsonObject) throws JSONException {
		// Each getInt or getString below throws JSONException when its key is missing or cannot be
		// read as that type, so all ten keys must be present for construction to succeed.
		id = jsonObject.getInt("id");
		type = jsonObject.getInt("type");
		img = jsonObject.getString("img");
		cid = jsonObject.getInt("cid");
		count = jsonObject.getInt("count");
		url = jsonObject.getString("url");
		share_id = jsonObject.getInt("share_id");
		cate_id = jsonObject.getInt("cate_id");
		cate_name = jsonObject.getString("cate_name");
		data_id = jsonObject.getInt("data_id");
		// tags is an empty list rather than null when the key is absent; each array element is
		// read with getString.
		tags = new ArrayList<String>();
		if (jsonObject.has("tags")) {
			JSONArray array = jsonObject.getJSONArray("tags");
			for (int i = 0; i < array.length(); i++) {
				tags.add(array.getString(i));
			}
		}
	}

	public int getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getImg() {
		return img;
	}

	public int getCid() {
		return cid;
	}

	public int getCount() {
		return count;
	}

	public String getUrl() {
		return url;
	}

	public int getShare_id() {
		return share_id;
	}

	public int getCate_id() {
		return cate_id;
	}

	public String getCate_name() {
		return cate_name;
	}

	public int getData_id() {
		return data_id;
	}

	public List<String> getTags() {
		return tags;
	}
}
