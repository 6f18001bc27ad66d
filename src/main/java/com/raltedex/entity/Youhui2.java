/*
 * Downloaded-coupon record whose seven string fields, including yl_sn and yl_create_time_format,
 * are all filled from JSON by JSONReader.jsonToObject. They are exposed only through getters, so
 * an instance does not change after construction.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 我下载的优惠券
 */
public class Youhui2 {
	private String id;
	private String title;
	private String content;
	private String info;
	private String merchant_logo;
	private String yl_create_time_format;
	private String yl_sn;

	public Youhui2(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getInfo() {
		return info;
	}

	public String getMerchant_logo() {
		return merchant_logo;
	}

	public String getYl_create_time_format() {
		return yl_create_time_format;
	}

	public String getYl_sn() {
		return yl_sn;
	}
}
