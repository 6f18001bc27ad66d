/*
 * Coupon entry parsed from JSON. Scalar fields come via JSONReader.jsonToObject and, when
 * "list_merchant" is present, the merchant list comes via JSONReader.jsonToListMerchant. Only
 * comment_count can be changed after construction.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 */
public class Youhui {
	private String id;
	private String title;
	private String content;
	private String address;
	private String city_name;
	private String create_time_format;
	private String merchant_logo;
	private String logo_1;
	private String logo_2;
	private String share_content;
	private String ycq;
	private int is_sc;
	private int comment_count;
	private double xpoint;
	private double ypoint;
	// 米, 可带小数
	private double distance;

	/**
	 * Stays null, not empty, when "list_merchant" is absent, so callers of getMerchant must check
	 * for null.
	 */
	private List<Merchant> merchant;

	public Youhui(JSONObject jsonObject) throws JSONException {
		JSONReader.jsonToObject(jsonObject, this);
		// getJSONArray throws JSONException if "list_merchant" is present but not an array, which
		// aborts construction.
		if (jsonObject.has("list_merchant")) {
			merchant = JSONReader.jsonToListMerchant(jsonObject.getJSONArray("list_merchant"));
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAddress() {
		return address;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getCreate_time_format() {
		return create_time_format;
	}

	public String getMerchant_logo() {
		return merchant_logo;
	}

	public String getLogo_1() {
		return logo_1;
	}

	public String getLogo_2() {
		return logo_2;
	}

	public String getShare_content() {
		return share_content;
	}

	public String getYcq() {
		return ycq;
	}

	public int getIs_sc() {
		return is_sc;
	}

	public int getComment_count() {
		return comment_count;
	}

	/**
	 * The only setter; every other field is fixed once the coupon is constructed.
	 */
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public double getXpoint() {
		return xpoint;
	}

	public double getYpoint() {
		return ypoint;
	}

	/**
	 * Meters truncated toward zero, so a stored distance of 87.6 is returned as 87.
	 */
	public int getDistance() {
		return (int) distance;
	}

	public List<Merchant> getMerchant() {
		return merchant;
	}
}
