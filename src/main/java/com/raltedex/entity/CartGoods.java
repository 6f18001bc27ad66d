/*
 * Holds one shopping-cart line: the goods, quantity, unit price, score, a quantity limit, a cart
 * position and two sets of attribute ids and values. The total is recomputed from num and price on
 * each read. The attribute getters turn missing data into an empty string, so callers such as
 * CartList.add can compare them directly.
 */
package com.raltedex.entity;

import com.raltedex.utils.Comm;

public class CartGoods {
	private String goods_id;
	private Goods goods;
	private int num;
	private float price;
	private float total;
	private String attr_id_1;
	private String attr_id_2;
	
	private String attr_id_a;
	private String attr_id_b;
	private String attr_value_a;
	private String attr_value_b;
	
	private float score;
	/**
	 * CartList.add caps num at this value when it is greater than zero; 0 leaves the quantity
	 * uncapped.
	 */
	private int limit_num;
	/**
	 * Set by CartList.add to the cart size at insertion, or to 0 when the list is reset to this
	 * single line.
	 */
	private int cart_id;
	public int getLimit_num() {
		return limit_num;
	}
	public void setLimit_num(int limit_num) {
		this.limit_num = limit_num;
	}
	public float getScore() {
		return score;
	}
	public void setScore(float score) {
		this.score = score;
	}
	/**
	 * Returns "" for null, so CartList.add can call equalsIgnoreCase on the result.
	 */
	public String getAttr_id_a() {
		if(attr_id_a==null) return "";
		return attr_id_a;
	}
	public void setAttr_id_a(String attr_id_a) {
		this.attr_id_a = attr_id_a;
	}
	public String getAttr_id_b() {
		if(attr_id_b==null) return "";
		return attr_id_b;
	}
	public void setAttr_id_b(String attr_id_b) {
		this.attr_id_b = attr_id_b;
	}
	/**
	 * Trims the value and maps the literal text "null" in any case to "", so " NULL " and null
	 * both give "".
	 */
	public String getAttr_value_a() {
		if(attr_value_a!=null){
			if("null".equalsIgnoreCase(attr_value_a.trim())) return "";
			return attr_value_a.trim();
		}
		return "";
	}
	public void setAttr_value_a(String attr_value_a) {
		this.attr_value_a = attr_value_a;
	}
	public String getAttr_value_b() {
		if(attr_value_b!=null){
			if("null".equalsIgnoreCase(attr_value_b.trim())) return "";
			return attr_value_b.trim();
		}
		return "";
	}
	public void setAttr_value_b(String attr_value_b) {
		this.attr_value_b = attr_value_b;
	}
	public Goods getGoods() {
		return goods;
	}
	public void setGoods(Goods goods) {
		this.goods = goods;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	/**
	 * Recomputed on every call by passing num*price and 2 to Comm.round, then stored in total,
	 * which has no setter. For num 3 and price 1.5 the product passed is 4.5.
	 */
	public float getTotal() {
		total = Comm.round(num*price, 2);
		return total;
	}
	public String getAttr_id_1() {
		return attr_id_1;
	}
	public void setAttr_id_1(String attr_id_1) {
		this.attr_id_1 = attr_id_1;
	}
	public String getAttr_id_2() {
		return attr_id_2;
	}
	public void setAttr_id_2(String attr_id_2) {
		this.attr_id_2 = attr_id_2;
	}
	public int getCart_id() {
		return cart_id;
	}
	public void setCart_id(int cart_id) {
		this.cart_id = cart_id;
	}
	
}
