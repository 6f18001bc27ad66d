/*
 * Simple id-and-name pair, either parsed from JSON by JSONReader.jsonToObject or built empty and
 * filled through the setters.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class Quan {
	private int id;
	private String name;

	public Quan() {
	}

	public Quan(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
