/*
 * Tag of a search category, parsed exactly as ZhanShiXMLtags, with no fields of its own.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单搜索分类的标签, 与 ZhanShiXMLtags 同一结构
 */
public class GoodsItemTags extends ZhanShiXMLtags {

	public GoodsItemTags(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}
}
