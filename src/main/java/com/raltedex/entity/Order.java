/*
 * Represents an order parsed from JSON. Scalar fields come through JSONReader.jsonToObject, the
 * "goods" array through JSONReader.jsonToListOrderGoods, and the "delivery" object becomes a
 * DeliveryAddr when present. The has_* int fields are kept as the raw values from the JSON; this
 * class only exposes them through getters and never interprets them.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	private String id;
	private String sn;
	private String status;
	private String total_money_format;
	private String create_time_format;
	private String tax_title;
	private String content;
	private String send_mobile;
	private String evc_sn;
	private String evc_pwd;
	private String kd_sn;
	private String kd_com;
	private int num;
	private int deliver_time_id;
	private int payment_id;
	private int has_cancel;
	private int has_pay;
	private int has_edit_delivery;
	private int has_edit_delivery_time;
	private int has_edit_invoice;
	private int has_edit_ecv;
	private int has_edit_message;
	private int has_edit_moblie;

	private List<OrderGoods> orderGoods;
	private DeliveryAddr deliveryAddr;

	public Order(JSONObject jsonObject) throws JSONException {
		JSONReader.jsonToObject(jsonObject, this);
		// optJSONArray yields null when "goods" is missing or not an array; that null goes
		// straight to jsonToListOrderGoods, and whatever it returns is stored unchanged.
		orderGoods = JSONReader.jsonToListOrderGoods(jsonObject.optJSONArray("goods"));
		// deliveryAddr stays null when "delivery" is absent, so callers of getDeliveryAddr must
		// check for null; a value that is present but not an object makes getJSONObject throw
		// JSONException.
		if (jsonObject.has("delivery")) {
			deliveryAddr = new DeliveryAddr(jsonObject.getJSONObject("delivery"));
		}
	}

	public String getId() {
		return id;
	}

	public String getSn() {
		return sn;
	}

	public String getStatus() {
		return status;
	}

	public String getTotal_money_format() {
		return total_money_format;
	}

	public String getCreate_time_format() {
		return create_time_format;
	}

	public String getTax_title() {
		return tax_title;
	}

	public String getContent() {
		return content;
	}

	public String getSend_mobile() {
		return send_mobile;
	}

	public String getEvc_sn() {
		return evc_sn;
	}

	public String getEvc_pwd() {
		return evc_pwd;
	}

	public String getKd_sn() {
		return kd_sn;
	}

	public String getKd_com() {
		return kd_com;
	}

	public int getNum() {
		return num;
	}

	public int getDeliver_time_id() {
		return deliver_time_id;
	}

	public int getPayment_id() {
		return payment_id;
	}

	public int getHas_cancel() {
		return has_cancel;
	}

	public int getHas_pay() {
		return has_pay;
	}

	public int getHas_edit_delivery() {
		return has_edit_delivery;
	}

	public int getHas_edit_delivery_time() {
		return has_edit_delivery_time;
	}

	public int getHas_edit_invoice() {
		return has_edit_invoice;
	}

	public int getHas_edit_ecv() {
		return has_edit_ecv;
	}

	public int getHas_edit_message() {
		return has_edit_message;
	}

	public int getHas_edit_moblie() {
		return has_edit_moblie;
	}

	public List<OrderGoods> getOrderGoods() {
		return orderGoods;
	}

	public DeliveryAddr getDeliveryAddr() {
		return deliveryAddr;
	}
}
