/*
 * Event record. Scalar fields come from JSONReader.jsonToObject, then the comments and field_list
 * arrays are parsed by hand into Eventcomments and Eventfiledlist objects. Both lists are empty,
 * not null, when their keys are absent. A malformed element throws JSONException out of the
 * constructor.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动
 */
public class Events {
	private int id;
	private String name;
	private String icon;
	private String brief;
	private String content;
	private String date_time;
	private String address;
	private int is_submit;
	/**
	 * xpoint and ypoint are kept as given. This class does not compute distance from them.
	 */
	private double xpoint;
	private double ypoint;
	// 米, 可带小数
	private double distance;

	private List<Eventcomments> comments;
	private List<Eventfiledlist> field_list;

	public Events(JSONObject jsonObject) throws JSONException {
		JSONReader.jsonToObject(jsonObject, this);
		comments = new ArrayList<Eventcomments>();
		if (jsonObject.has("comments")) {
			JSONArray array = jsonObject.getJSONArray("comments");
			for (int i = 0; i < array.length(); i++) {
				comments.add(new Eventcomments(array.getJSONObject(i)));
			}
		}
		field_list = new ArrayList<Eventfiledlist>();
		if (jsonObject.has("field_list")) {
			JSONArray array = jsonObject.getJSONArray("field_list");
			for (int i = 0; i < array.length(); i++) {
				field_list.add(new Eventfiledlist(array.getJSONObject(i)));
			}
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getBrief() {
		return brief;
	}

	public String getContent() {
		return content;
	}

	public String getDate_time() {
		return date_time;
	}

	public String getAddress() {
		return address;
	}

	public int getIs_submit() {
		return is_submit;
	}

	/**
	 * is_submit is the only field with a setter, so it can change after parsing.
	 */
	public void setIs_submit(int is_submit) {
		this.is_submit = is_submit;
	}

	public double getXpoint() {
		return xpoint;
	}

	public double getYpoint() {
		return ypoint;
	}

	/**
	 * Drops the fraction by casting toward zero. For example, 1234.9 becomes 1234 and 0.6 becomes
	 * 0.
	 */
	public int getDistance() {
		return (int) distance;
	}

	public List<Eventcomments> getComments() {
		return comments;
	}

	public List<Eventfiledlist> getField_list() {
		return field_list;
	}
}
