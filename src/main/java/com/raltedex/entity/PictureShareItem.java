/*
 * Waterfall image item whose share_id, img and height come from JSON via JSONReader.jsonToObject.
 * The four layout_* values start at 0 and are written from outside through setters.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 瀑布流图片, layout_* 由 FWThumbsView 计算
 */
public class PictureShareItem {
	private int share_id;
	private String img;
	private int height;
	/**
	 * Position and size slots with public setters; nothing in this class derives them from height
	 * or img.
	 */
	private int layout_w;
	private int layout_h;
	private int layout_x;
	private int layout_y;

	public PictureShareItem(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getShare_id() {
		return share_id;
	}

	public String getImg() {
		return img;
	}

	public int getHeight() {
		return height;
	}

	public int getLayout_w() {
		return layout_w;
	}

	public void setLayout_w(int layout_w) {
		this.layout_w = layout_w;
	}

	public int getLayout_h() {
		return layout_h;
	}

	public void setLayout_h(int layout_h) {
		this.layout_h = layout_h;
	}

	public int getLayout_x() {
		return layout_x;
	}

	public void setLayout_x(int layout_x) {
		this.layout_x = layout_x;
	}

	public int getLayout_y() {
		return layout_y;
	}

	public void setLayout_y(int layout_y) {
		this.layout_y = layout_y;
	}
}
