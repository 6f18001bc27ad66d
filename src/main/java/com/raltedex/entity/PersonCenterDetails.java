/*
 * Holds a user's personal-center profile: identity fields, avatar, social counters and an
 * is_follow flag. Only the constructor parses JSON, and a missing required key makes it fail with
 * JSONException. The accessors just read and write fields.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类是个人中心登陆罗列所有信息类
 */
public class PersonCenterDetails{
	private int uid;
	private String email;
	private String user_name;
	private int follows;
	private int fans;
	/**
	 * The constructor reads neither collects nor goods, so both stay 0 until their setters are
	 * called.
	 */
	private int collects;
	private int photos;
	private int goods;
	private String user_avatar;
	private int favs;
	private int bfavs;
	private int is_follow;
	/**
	 * Reads keys in order and stops at the first missing one, since each getInt or getString
	 * throws JSONException and nothing here catches it.
	 */
	public PersonCenterDetails(JSONObject jsonObject) throws JSONException{
		uid = jsonObject.getInt("uid");
		email = jsonObject.getString("email");
		user_name = jsonObject.getString("user_name");
		follows = jsonObject.getInt("follows");
		fans = jsonObject.getInt("fans");
		photos = jsonObject.getInt("photos");
		user_avatar = jsonObject.getString("user_avatar");
		favs = jsonObject.getInt("favs");
		// isNull is true both for a missing key and for an explicit JSON null, so either case
		// leaves bfavs at 0 without throwing.
		if(!jsonObject.isNull("bfavs")){
			bfavs = jsonObject.getInt("bfavs");
		}
		is_follow = jsonObject.getInt("is_follow");
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public int getFollows() {
		return follows;
	}
	public void setFollows(int follows) {
		this.follows = follows;
	}
	public int getFans() {
		return fans;
	}
	public void setFans(int fans) {
		this.fans = fans;
	}
	public int getCollects() {
		return collects;
	}
	public void setCollects(int collects) {
		this.collects = collects;
	}
	public int getPhotos() {
		return photos;
	}
	public void setPhotos(int photos) {
		this.photos = photos;
	}
	public int getGoods() {
		return goods;
	}
	public void setGoods(int goods) {
		this.goods = goods;
	}
	public String getUser_avatar() {
		return user_avatar;
	}
	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	public int getFavs() {
		return favs;
	}
	public void setFavs(int favs) {
		this.favs = favs;
	}
	public int getBfavs() {
		return bfavs;
	}
	public void setBfavs(int bfavs) {
		this.bfavs = bfavs;
	}
	public int getIs_follow() {
		return is_follow;
	}
	public void setIs_follow(int is_follow) {
		this.is_follow = is_follow;
	}
	
	
}
