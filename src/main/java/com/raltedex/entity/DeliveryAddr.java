/*
 * Delivery address whose ten string fields round-trip through JSON. The constructors map a
 * JSONObject or JSON text onto the fields, and toString writes them back out with
 * JSONReader.ObjectTojson, so the text can be stored and rebuilt later.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配送地址, toString() 返回 JSON 文本 (new DeliveryAddr(String) 可还原)
 */
public class DeliveryAddr {
	private String id;
	private String consignee;
	private String phone;
	private String delivery;
	private String delivery_detail;
	private String postcode;
	private String region_lv1;
	private String region_lv2;
	private String region_lv3;
	private String region_lv4;

	public DeliveryAddr(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public DeliveryAddr(String json) {
		try {
			JSONReader.jsonToObject(new JSONObject(json), this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		// Whatever ObjectTojson writes here is what the String constructor must be able to read
		// back.
		JSONReader.ObjectTojson(jsonObject, this);
		return jsonObject.toString();
	}

	public String getId() {
		return id;
	}

	public String getConsignee() {
		return consignee;
	}

	public String getPhone() {
		return phone;
	}

	public String getDelivery() {
		return delivery;
	}

	public String getDelivery_detail() {
		return delivery_detail;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getRegion_lv1() {
		return region_lv1;
	}

	public String getRegion_lv2() {
		return region_lv2;
	}

	public String getRegion_lv3() {
		return region_lv3;
	}

	public String getRegion_lv4() {
		return region_lv4;
	}
}
