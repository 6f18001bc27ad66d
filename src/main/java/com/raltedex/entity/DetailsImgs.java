/*
 * Read-only image record for a share: ids, full and small image addresses, type, formatted price,
 * link, linked data name and id, and width and height. All of them are set by
 * JSONReader.jsonToObject in the constructor.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

/**
 * 分享图片
 */
public class DetailsImgs {
	private int id;
	private int share_id;
	private String img;
	private String small_img;
	private String type;
	private String price_format;
	private String taoke_url;
	private String data_name;
	private int data_id;
	private int img_width;
	private int img_height;

	public DetailsImgs(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public int getId() {
		return id;
	}

	public int getShare_id() {
		return share_id;
	}

	public String getImg() {
		return img;
	}

	public String getSmall_img() {
		return small_img;
	}

	public String getType() {
		return type;
	}

	public String getPrice_format() {
		return price_format;
	}

	public String getTaoke_url() {
		return taoke_url;
	}

	public String getData_name() {
		return data_name;
	}

	public int getData_id() {
		return data_id;
	}

	public int getImg_width() {
		return img_width;
	}

	public int getImg_height() {
		return img_height;
	}
}
