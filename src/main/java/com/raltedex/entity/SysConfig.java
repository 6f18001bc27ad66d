/*
 * Holds app-wide settings sent by the server: social login keys and bind URLs, version numbers,
 * page size, selected ids, and lists of cities, categories, payment and delivery-time options,
 * addresses and quan entries. setJSON first lets JSONReader.jsonToObject fill fields from the
 * object. It then replaces each list only when its key is present, using one JSONReader converter
 * per list type. The no-argument constructor seeds every list as empty and sets page_size to 15.
 * The JSON constructor skips that setup and relies only on the field initializers and setJSON.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SysConfig {
	private int api_sina;
	private String sina_app_secret;
	private String sina_app_key; 
	private String sina_bind_url;
	private int api_tencent;
	private String tencent_app_secret;
	private String tencent_app_key;
	private String tencent_bind_url;
	//版本、数据更新相关
	private int region_version=1;
	/**
	 * version starts at 0 and region_version at 1 through field initializers, which run before
	 * either constructor body. These values hold unless a setter or the JSON fill changes them.
	 */
	private float version=0;
	//获取列表每页数量
	private int page_size=15;
	private int newcatalog_id;
	private int select_delivery_time_id;
	private int select_payment_id;
	
	private int city_id;
	private int catalog_id;
	/**
	 * With the JSON constructor these lists are not pre-allocated, so a list whose key is absent
	 * stays null unless jsonToObject assigns it. The no-argument constructor makes them empty
	 * instead.
	 */
	private List<City> city_list;
	private List<Category> catalog_list;
	private List<FHashMap> payment_list;
	private List<FHashMap> delivery_time_list;	
	private int has_shopcart;
	private String kf_email;
	private String kf_phone;
	private int has_region;
	private int only_one_delivery;
	private List<Quan> quan_list;
	// 地址
	private List<Addrt> addr_tlist;
	/**
	 * 应用名称
	 */
	private String program_title;
	/**
	 * 首页标志图片
	 */
	private String index_logo;

	/**
	 * The lists start empty, so callers can iterate them after this constructor without null
	 * checks; page_size=15 repeats the field initializer.
	 */
	public SysConfig() {
		city_list = new ArrayList<City>();
		catalog_list = new ArrayList<Category>();
		payment_list = new ArrayList<FHashMap>();
		delivery_time_list = new ArrayList<FHashMap>();
		quan_list = new ArrayList<Quan>();
		addr_tlist = new ArrayList<Addrt>();
        page_size=15;
    }
	/**
	 * Unlike the no-argument constructor, this one allocates no list before setJSON runs.
	 */
	public SysConfig(JSONObject json_result) {
        setJSON(json_result);
    }
	
	/**
	 * Can be called again on an existing object: each list key that is present replaces the whole
	 * list, and an absent key keeps the old list.
	 */
	public void setJSON(JSONObject result) {
		try {
			// This runs first, so for the list keys handled below, the converted lists set
			// afterwards are the ones that remain.
			JSONReader.jsonToObject(result, this);
			// JSON key names differ from field names here: citylist feeds city_list, cataloglist
			// feeds catalog_list and quanlist feeds quan_list. payment_list, delivery_time_list
			// and addr_tlist use the same names as their fields.
			if(result.has("citylist")){
				setCity_list(JSONReader.jsonToListCity(result.getJSONArray("citylist")));
			}
			if (result.has("cataloglist")) {
				setCatalog_list(JSONReader.jsonToListCategory(result.getJSONArray("cataloglist")));
			}
			if (result.has("payment_list")) {
				// Payment and delivery-time entries stay generic FHashMap maps rather than typed
				// objects.
				setPayment_list(JSONReader.jsonToList(result.getJSONArray("payment_list")));
			}
			if (result.has("delivery_time_list")) {
				setDelivery_time_list(JSONReader.jsonToList(result
						.getJSONArray("delivery_time_list")));
			}
			
			if (result.has("addr_tlist")) {
				setAddr_tlist(JSONReader.jsonToListAddrt(result
						.getJSONArray("addr_tlist")));
			}
			   if (result.has("quanlist")) {
				setQuan_list(JSONReader
						.jsonToListQuan(result.getJSONArray("quanlist")));
			  }
		} catch (JSONException e) {
			// A JSONException, for example citylist present but not an array, is only printed.
			// Lists after the failing one are left unchanged, and anything set before the failure
			// stays.
			e.printStackTrace();
		}
	}
	
	public  int getApi_sina() {
		return api_sina;
	}
	public  void setApi_sina(int api_sina) {
		this.api_sina = api_sina;
	}
	public  String getSina_app_secret() {
		return sina_app_secret;
	}
	public  void setSina_app_secret(String sina_app_secret) {
		this.sina_app_secret = sina_app_secret;
	}
	public  String getSina_app_key() {
		return sina_app_key;
	}
	public  void setSina_app_key(String sina_app_key) {
		this.sina_app_key = sina_app_key;
	}
	public  String getSina_bind_url() {
		return sina_bind_url;
	}
	public  void setSina_bind_url(String sina_bind_url) {
		this.sina_bind_url = sina_bind_url;
	}
	public  int getApi_tencent() {
		return api_tencent;
	}
	public  void setApi_tencent(int api_tencent) {
		this.api_tencent = api_tencent;
	}
	public  String getTencent_app_secret() {
		return tencent_app_secret;
	}
	public  void setTencent_app_secret(String tencent_app_secret) {
		this.tencent_app_secret = tencent_app_secret;
	}
	public  String getTencent_app_key() {
		return tencent_app_key;
	}
	public  void setTencent_app_key(String tencent_app_key) {
		this.tencent_app_key = tencent_app_key;
	}
	public  String getTencent_bind_url() {
		return tencent_bind_url;
	}
	public  void setTencent_bind_url(String tencent_bind_url) {
		this.tencent_bind_url = tencent_bind_url;
	}
	public  int getNewcatalog_id() {
		return newcatalog_id;
	}
	public void setNewcatalog_id(int newcatalog_id) {
		this.newcatalog_id = newcatalog_id;
	}
	public int getSelect_payment_id() {
		return select_payment_id;
	}
	public void setSelect_payment_id(int select_payment_id) {
		this.select_payment_id = select_payment_id;
	}
	public int getSelect_delivery_time_id() {
		return select_delivery_time_id;
	}
	public void setSelect_delivery_time_id(int select_delivery_time_id) {
		this.select_delivery_time_id = select_delivery_time_id;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public int getCatalog_id() {
		return catalog_id;
	}
	public void setCatalog_id(int catalog_id) {
		this.catalog_id = catalog_id;
	}
	public List<City> getCity_list() {
		return city_list;
	}
	public void setCity_list(List<City> city_list) {
		this.city_list = city_list;
	}
	public List<Category> getCatalog_list() {
		return catalog_list;
	}
	public void setCatalog_list(List<Category> catalog_list) {
		this.catalog_list = catalog_list;
	}
	public List<FHashMap> getPayment_list() {
		return payment_list;
	}
	public void setPayment_list(List<FHashMap> payment_list) {
		this.payment_list = payment_list;
	}
	public List<FHashMap> getDelivery_time_list() {
		return delivery_time_list;
	}
	public void setDelivery_time_list(List<FHashMap> delivery_time_list) {
		this.delivery_time_list = delivery_time_list;
	}
	public int getHas_shopcart() {
		return has_shopcart;
	}
	public void setHas_shopcart(int has_shopcart) {
		this.has_shopcart = has_shopcart;
	}
	public String getKf_email() {
		return kf_email;
	}
	public void setKf_email(String kf_email) {
		this.kf_email = kf_email;
	}
	public String getKf_phone() {
		return kf_phone;
	}
	public void setKf_phone(String kf_phone) {
		this.kf_phone = kf_phone;
	}
	public int getHas_region() {
		return has_region;
	}
	public void setHas_region(int has_region) {
		this.has_region = has_region;
	}
	public int getOnly_one_delivery() {
		return only_one_delivery;
	}
	public void setOnly_one_delivery(int only_one_delivery) {
		this.only_one_delivery = only_one_delivery;
	}
	public int getRegion_version() {
		return region_version;
	}
	public void setRegion_version(int region_version) {
		this.region_version = region_version;
	}
	public float getVersion() {
		return version;
	}
	public void setVersion(float version) {
		this.version = version;
	}
	public int getPage_size() {
		// A stored 0 reads back as 15, for example when the JSON sets page_size to 0; negative
		// values are returned unchanged.
		return page_size==0?15:page_size;
	}
	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}
	public List<Addrt> getAddr_tlist() {
		return addr_tlist;
	}
	public void setAddr_tlist(List<Addrt> addr_tlist) {
		this.addr_tlist = addr_tlist;
	}
	public List<Quan> getQuan_list() {
		return quan_list;
	}
	public void setQuan_list(List<Quan> quan_list) {
		this.quan_list = quan_list;
	}
	public String getProgram_title() {
		return program_title;
	}

	public void setProgram_title(String program_title) {
		this.program_title = program_title;
	}

	public String getIndex_logo() {
		return index_logo;
	}

	public void setIndex_logo(String index_logo) {
		this.index_logo = index_logo;
	}


	
	
}
