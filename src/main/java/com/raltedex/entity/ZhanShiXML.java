/*
 * Parses one category record from a JSONObject into plain fields, then turns each element of the
 * optional "img_tags" and "txt_tags" arrays into ZhanShiXMLItem and ZhanShiXMLtags objects. The
 * constructor does all of the parsing, and the getters and setters only read or replace the
 * results afterwards.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhanShiXML {
	private int cate_id;
	private String cate_name;
	private String short_name;
	private String cate_code;
	private String cate_icon;
	private String desc;
	private int create_time;
	private int share_count;
	/**
	 * Holds null when "img_tags" is absent, and an empty list when the array is present but empty.
	 */
	private List<ZhanShiXMLItem> ZhanShiXMLItem;
	/**
	 * Stays null both when "txt_tags" is absent and when it is empty, so callers must check for
	 * null before iterating.
	 */
	private List<ZhanShiXMLtags> ZhanShiXMLtags;
	/**
	 * Reads only cate_id, cate_name, desc and share_count from the JSON; short_name, cate_code,
	 * cate_icon and create_time keep null or 0 until a setter fills them. A missing required key
	 * makes getInt or getString throw JSONException.
	 */
	public ZhanShiXML(JSONObject object) throws JSONException
	{
		cate_id=object.getInt("cate_id");
		cate_name=object.getString("cate_name");
		desc=object.getString("desc");
		share_count=object.getInt("share_count");
		 //遍历item item数组
		 if(object.has("img_tags"))
		 {
			 JSONArray jsonarray_Item=object.getJSONArray("img_tags");
			 ZhanShiXMLItem=new ArrayList<ZhanShiXMLItem>();
			 for(int i=0;i<jsonarray_Item.length();i++)
			 {
				 // Each element is cast to JSONObject, so the array must hold objects; each one is
				 // parsed by the ZhanShiXMLItem constructor.
				 JSONObject img_tags=(JSONObject)jsonarray_Item.opt(i);
				 ZhanShiXMLItem ZhanShiXMLItem_=new ZhanShiXMLItem(img_tags);
				 ZhanShiXMLItem.add(ZhanShiXMLItem_);
			 }
		 }
		 //遍历item tags数组
		 if(object.has("txt_tags"))
		 {
			 JSONArray jsonarray_tags=object.getJSONArray("txt_tags");
			 // Unlike the img_tags branch, the list is created only when at least one tag exists,
			 // so an empty array leaves the field null.
			 if(jsonarray_tags.length()>0)
			 {
					ZhanShiXMLtags=new ArrayList<ZhanShiXMLtags>();
					for(int j=0;j<jsonarray_tags.length();j++)
					{
						JSONObject txt_tags=(JSONObject)jsonarray_tags.opt(j);
						ZhanShiXMLtags ZhanShiXMLtags_=new ZhanShiXMLtags(txt_tags);
						ZhanShiXMLtags.add(ZhanShiXMLtags_);
					}
			 }
			}

	
	
	}
	public int getCate_id() {
		return cate_id;
	}
	public void setCate_id(int cate_id) {
		this.cate_id = cate_id;
	}
	public String getCate_name() {
		return cate_name;
	}
	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}
	public String getShort_name() {
		return short_name;
	}
	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}
	public String getCate_code() {
		return cate_code;
	}
	public void setCate_code(String cate_code) {
		this.cate_code = cate_code;
	}
	public String getCate_icon() {
		return cate_icon;
	}
	public void setCate_icon(String cate_icon) {
		this.cate_icon = cate_icon;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getCreate_time() {
		return create_time;
	}
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
	public int getShare_count() {
		return share_count;
	}
	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public List<ZhanShiXMLItem> getZhanShiXMLItem() {
		return ZhanShiXMLItem;
	}
	public void setZhanShiXMLItem(List<ZhanShiXMLItem> zhanShiXMLItem) {
		ZhanShiXMLItem = zhanShiXMLItem;
	}
	public List<ZhanShiXMLtags> getZhanShiXMLtags() {
		return ZhanShiXMLtags;
	}
	public void setZhanShiXMLtags(List<ZhanShiXMLtags> zhanShiXMLtags) {
		ZhanShiXMLtags = zhanShiXMLtags;
	}
	
	
	
	
}
