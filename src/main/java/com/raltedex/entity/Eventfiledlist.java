/*
 * Event form field with an id, a label, a field type and a list of allowed values, parsed from
 * JSON.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动报名项: field_type 0 输入, 1 从 value_scope 中选择
 */
public class Eventfiledlist {
	private int id;
	private String field_show_name;
	private int field_type;
	private List<String> value_scope;

	public Eventfiledlist(JSONObject jsonObject) throws JSONException {
		JSONReader.jsonToObject(jsonObject, this);
		// Built after jsonToObject, so this list replaces anything the mapper put in value_scope.
		// With no value_scope key it stays empty.
		value_scope = new ArrayList<String>();
		if (jsonObject.has("value_scope")) {
			JSONArray values = jsonObject.getJSONArray("value_scope");
			for (int i = 0; i < values.length(); i++) {
				value_scope.add(values.getString(i));
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getField_show_name() {
		return field_show_name;
	}

	public int getField_type() {
		return field_type;
	}

	public List<String> getValue_scope() {
		return value_scope;
	}
}
