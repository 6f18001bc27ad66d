/*
 * One line of an order (goods_id, name, image, attr_content, num with num_unit, and the formatted
 * price and total), read from JSON by JSONReader.jsonToObject. The amounts are kept as
 * preformatted strings, so no arithmetic is done on them here.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class OrderGoods {
	private String goods_id;
	private String name;
	private String image;
	private String attr_content;
	private String num_unit;
	private String price_format;
	private String total_money_format;
	private int num;

	public OrderGoods(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getAttr_content() {
		return attr_content;
	}

	public String getNum_unit() {
		return num_unit;
	}

	public String getPrice_format() {
		return price_format;
	}

	public String getTotal_money_format() {
		return total_money_format;
	}

	public int getNum() {
		return num;
	}
}
