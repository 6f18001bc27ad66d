/*
 * Carries the fields of a payment request returned as JSON, from partner and seller to order_spec,
 * sign and total_fee. They are filled through JSONReader.jsonToObject and read back through
 * getters. The no-argument constructor leaves every field at its default (null strings, 0.0
 * total_fee), and no setter exists to change them.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class Malipay {
	private String partner;
	private String seller;
	private String out_trade_no;
	private String subject;
	private String body;
	private String notify_url;
	private String order_spec;
	private String sign;
	private double total_fee;

	public Malipay() {
	}

	public Malipay(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getPartner() {
		return partner;
	}

	public String getSeller() {
		return seller;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public String getOrder_spec() {
		return order_spec;
	}

	public String getSign() {
		return sign;
	}

	public double getTotal_fee() {
		return total_fee;
	}
}
