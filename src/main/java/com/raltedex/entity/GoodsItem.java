/*
 * Builds a search category from JSON: its scalar fields via JSONReader.jsonToObject, then one
 * GoodsItemTags for each element of the "tags" array.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单搜索分类
 */
public class GoodsItem {
	private String bg;
	private String name;
	private List<GoodsItemTags> listItemTags;

	public GoodsItem(JSONObject jsonObject) throws JSONException {
		JSONReader.jsonToObject(jsonObject, this);
		// Always a list, empty when "tags" is absent, so getListItemTags never returns null; an
		// element that is not an object makes getJSONObject throw.
		listItemTags = new ArrayList<GoodsItemTags>();
		if (jsonObject.has("tags")) {
			JSONArray tags = jsonObject.getJSONArray("tags");
			for (int i = 0; i < tags.length(); i++) {
				listItemTags.add(new GoodsItemTags(tags.getJSONObject(i)));
			}
		}
	}

	public String getBg() {
		return bg;
	}

	public String getName() {
		return name;
	}

	public List<GoodsItemTags> getListItemTags() {
		return listItemTags;
	}
}
