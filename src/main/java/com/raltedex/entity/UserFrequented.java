/*
 * Frequented place that combines the fields declared here, filled by JSONReader.jsonToObject, with
 * the four Range bounds set explicitly from the same JSON.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用地点: 名称、地址、中心点、范围 (Range) 和地图缩放
 */
public class UserFrequented extends Range {
	private int id;
	private String title;
	private String addr;
	private double xpoint;
	private double ypoint;
	private int zoom_level;

	public UserFrequented(JSONObject jsonObject) throws JSONException {
		JSONReader.jsonToObject(jsonObject, this);
		// getDouble throws JSONException when a bound is missing or not numeric, so latitude_top,
		// latitude_bottom, longitude_left and longitude_right are all required.
		setLatitude_top(jsonObject.getDouble("latitude_top"));
		setLatitude_bottom(jsonObject.getDouble("latitude_bottom"));
		setLongitude_left(jsonObject.getDouble("longitude_left"));
		setLongitude_right(jsonObject.getDouble("longitude_right"));
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getAddr() {
		return addr;
	}

	public double getXpoint() {
		return xpoint;
	}

	public double getYpoint() {
		return ypoint;
	}

	public int getZoom_level() {
		return zoom_level;
	}
}
