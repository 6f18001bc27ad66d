/*
 * Category record with id, parent id, name, icon and child flag. It is built either from JSON
 * through JSONReader.jsonToObject or empty; when empty, only id and name can be set afterwards.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class Category {
	private int id;
	private int pid;
	private String name;
	private String icon;
	private int has_child;

	public Category() {
	}

	public Category(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public int getHas_child() {
		return has_child;
	}
}
