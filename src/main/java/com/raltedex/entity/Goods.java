/*
 * Holds one goods entry built from a JSON object. Scalar fields come from JSONReader.jsonToObject,
 * the gallery is kept both as the raw JSONArray and as a converted list, and the goods_attr block
 * becomes a GoodsAttr when it is present. Every member besides the constructor is a getter, so an
 * instance does not change after construction.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品 (团购/代金券/商城)
 */
public class Goods {
	private String goods_id;
	private String title;
	private String image;
	private String goods_brief;
	private String goods_desc;
	private String cur_price_format;
	private String ori_price_format;
	private String address;
	private String distance;
	private String less_time;
	private String num_unit;
	private int buy_count;
	private int has_attr;
	private int has_cart;
	private int change_cart_request_server;
	private int limit_num;
	private float cur_price;
	private double xpoint;
	private double ypoint;

	private List<Object> gallery;
	private JSONArray galleryObject;
	private GoodsAttr goodsAttr;

	public Goods(JSONObject jsonObject) throws JSONException {
		// The scalar fields have no other assignment in this class, so their values come only from
		// this call; any field it leaves untouched keeps its Java default (null, 0 or 0.0).
		JSONReader.jsonToObject(jsonObject, this);
		// optJSONArray gives null when "gallery" is absent or not an array, and that null is both
		// stored as is and passed on to jsonToListObject.
		galleryObject = jsonObject.optJSONArray("gallery");
		gallery = JSONReader.jsonToListObject(galleryObject);
		// Without "goods_attr", goodsAttr stays null; with it, getJSONObject throws JSONException
		// if the value is not an object, which aborts the whole constructor.
		if (jsonObject.has("goods_attr")) {
			goodsAttr = new GoodsAttr(jsonObject.getJSONObject("goods_attr"));
		}
	}

	public String getGoods_id() {
		return goods_id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getGoods_brief() {
		return goods_brief;
	}

	public String getGoods_desc() {
		return goods_desc;
	}

	public String getCur_price_format() {
		return cur_price_format;
	}

	public String getOri_price_format() {
		return ori_price_format;
	}

	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getLess_time() {
		return less_time;
	}

	public String getNum_unit() {
		return num_unit;
	}

	public int getBuy_count() {
		return buy_count;
	}

	public int getHas_attr() {
		return has_attr;
	}

	public int getHas_cart() {
		return has_cart;
	}

	public int getChange_cart_request_server() {
		return change_cart_request_server;
	}

	public int getLimit_num() {
		return limit_num;
	}

	public float getCur_price() {
		return cur_price;
	}

	public double getXpoint() {
		return xpoint;
	}

	public double getYpoint() {
		return ypoint;
	}

	public List<Object> getGallery() {
		return gallery;
	}

	public JSONArray getGalleryObject() {
		return galleryObject;
	}

	public GoodsAttr getGoodsAttr() {
		return goodsAttr;
	}
}
