/*
 * Represents a merchant store whose fields come from JSON via JSONReader.jsonToObject. name,
 * address, city_name and the two coordinates can also be set afterwards, so a bare instance from
 * the no-argument constructor can be filled in by hand.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 商家 (门店)
 */
public class Merchant {
	private String id;
	private String name;
	private String logo;
	private String brief;
	private String address;
	private String tel;
	private String city_name;
	private int comment_count;
	private int is_dy;
	private double xpoint;
	private double ypoint;
	// 米, 可带小数
	private double distance;

	public Merchant() {
	}

	public Merchant(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public String getBrief() {
		return brief;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public int getComment_count() {
		return comment_count;
	}

	public int getIs_dy() {
		return is_dy;
	}

	public double getXpoint() {
		return xpoint;
	}

	public void setXpoint(double xpoint) {
		this.xpoint = xpoint;
	}

	public double getYpoint() {
		return ypoint;
	}

	public void setYpoint(double ypoint) {
		this.ypoint = ypoint;
	}

	/**
	 * Truncates the stored meters toward zero and drops the fraction, so 1234.9 becomes 1234; a
	 * value beyond the int range is clamped to Integer.MAX_VALUE or MIN_VALUE by the cast.
	 */
	public int getDistance() {
		return (int) distance;
	}
}
