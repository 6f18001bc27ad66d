/*
 * Holds a payment record for an order: ids, amount and its formatted text, pay code, info, status,
 * a show_pay_btn flag, and two nested objects, malipay and walipay. The JSON constructor lets
 * JSONReader.jsonToObject fill the scalar fields, then builds the two nested objects. The
 * accessors only read and write fields.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay {
	private String order_id;
	private float pay_money;
	private String pay_money_format;
	private String pay_code;
	private String order_sn;
	private String pay_info;
	private int pay_status;
	private int show_pay_btn;

	private Malipay malipay;

	private Walipay walipay;

	/**
	 * Leaves every field at its default, including null malipay and walipay, unlike the JSON
	 * constructor.
	 */
	public Pay() {

	}

	/**
	 * After this constructor both malipay and walipay are non-null: each is built from its
	 * sub-object when present, or created empty otherwise. getJSONObject throws JSONException if
	 * the key holds something other than an object.
	 */
	public Pay(JSONObject jsonObject) throws JSONException {
		JSONReader.jsonToObject(jsonObject, this);
		if (jsonObject.has("malipay")) {
			malipay = new Malipay(jsonObject.getJSONObject("malipay"));
		}else{
			malipay = new Malipay();
		}
		if (jsonObject.has("walipay")) {
			walipay = new Walipay(jsonObject.getJSONObject("walipay"));
		}else{
			walipay = new Walipay();
		}
	}

	public Malipay getMalipay() {
		return malipay;
	}

	public void setMalipay(Malipay malipay) {
		this.malipay = malipay;
	}

	public Walipay getWalipay() {
		return walipay;
	}

	public void setWalipay(Walipay walipay) {
		this.walipay = walipay;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public float getPay_money() {
		return pay_money;
	}

	public void setPay_money(float pay_money) {
		this.pay_money = pay_money;
	}

	public String getPay_money_format() {
		return pay_money_format;
	}

	public void setPay_money_format(String pay_money_format) {
		this.pay_money_format = pay_money_format;
	}

	public String getPay_code() {
		return pay_code;
	}

	public void setPay_code(String pay_code) {
		this.pay_code = pay_code;
	}

	public String getPay_info() {
		return pay_info;
	}

	public void setPay_info(String pay_info) {
		this.pay_info = pay_info;
	}

	public int getPay_status() {
		return pay_status;
	}

	public void setPay_status(int pay_status) {
		this.pay_status = pay_status;
	}

	public int getShow_pay_btn() {
		return show_pay_btn;
	}

	public void setShow_pay_btn(int show_pay_btn) {
		this.show_pay_btn = show_pay_btn;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	

}
