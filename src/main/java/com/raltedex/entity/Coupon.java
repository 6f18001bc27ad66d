/*
 * Read-only coupon record with serial, password, deal, validity and shop fields. All of them are
 * set only by JSONReader.jsonToObject in the constructor.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 团购券
 */
public class Coupon {
	private String couponSn;
	private String couponPw;
	private String dealIcon;
	private String dealName;
	private String useTime;
	private String endTime;
	private String spName;
	private String spTel;
	private String spAddress;
	/**
	 * The only numeric field; the other time values are kept as strings.
	 */
	private long lessTime;

	public Coupon(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getCouponSn() {
		return couponSn;
	}

	public String getCouponPw() {
		return couponPw;
	}

	public String getDealIcon() {
		return dealIcon;
	}

	public String getDealName() {
		return dealName;
	}

	public String getUseTime() {
		return useTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getSpName() {
		return spName;
	}

	public String getSpTel() {
		return spTel;
	}

	public String getSpAddress() {
		return spAddress;
	}

	public long getLessTime() {
		return lessTime;
	}
}
