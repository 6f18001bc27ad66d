/*
 * Id and name pair, read-only after JSONReader.jsonToObject maps the given JSON object onto it.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class DeliveryList {
	private int id;
	private String name;

	public DeliveryList(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
