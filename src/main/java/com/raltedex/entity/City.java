/*
 * City id and name, read-only once built from JSON through JSONReader.jsonToObject. The
 * application object looks names up by id.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class City {
	private int id;
	private String name;

	public City(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
