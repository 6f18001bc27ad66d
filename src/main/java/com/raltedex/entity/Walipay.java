/*
 * Holds only the out_trade_no string, filled from JSON by JSONReader.jsonToObject or left null by
 * the empty constructor.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class Walipay {
	private String out_trade_no;

	public Walipay() {
	}

	public Walipay(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}
}
