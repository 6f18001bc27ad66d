/*
 * Turns one JSON share entry for a user's personal feed into a plain holder. It keeps ids, counts,
 * author, text, images and parsed extras, plus an optional relayed share with its own text,
 * author, images and extras. All parsing happens in the JSONObject constructor; the other methods
 * are plain getters and setters over the same fields. Top-level keys read with getInt or getString
 * are required, and a missing one aborts construction with JSONException. Each nested block is
 * guarded by has() and leaves its fields null when absent.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonCenterItems {
	/**
	 * The JSON constructor never reads this value; it stays 0 until setParent_id is called.
	 */
	private  int  parent_id; //父ID
	private  int  share_id; //分享ID
	private  int  uid; //用户ID
	private  String  user_name;  //用户名称
	private  String  user_avatar;  //头像
	private  String  content;  //内容
	private  int  collect_count;  //收藏数
	private  int  relay_count;  //转发数
	private  int  comment_count;   //评论
	private  String  time;  //时间
	//转发的主题内容
	private  String is_relay;
	/**
	 * Set only when a relay_share object is present; its content key is then required and throws
	 * JSONException if missing.
	 */
	private  String relay_share_content;
	private  String relay_share_user_name;
	/**
	 * Both relay lists stay null unless relay_share carries imgs or parse_expres; when the key is
	 * present, the list is created even for an empty array.
	 */
	private  List<DetailsImgs>  relay_share_imgsList;   //转发图片集合
	private  List<DetailsExpres>   relay_share_expresList;   //解析的负载信息
	/**
	 * imgsList stays null both when imgs is missing and when it is an empty array, so callers must
	 * null-check it. expresList becomes an empty list for an empty parse_expres array.
	 */
	private   List<DetailsImgs>  imgsList;    //图片集合
	private   List<DetailsExpres>    expresList;   //解析的负载信息集合
	
	/**
	 * Parses in a fixed order: the required scalars first, then the optional is_relay, user, imgs,
	 * parse_expres and relay_share blocks. Nothing is caught here, so a failure at any step leaves
	 * no object at all.
	 */
	public PersonCenterItems(JSONObject json) throws JSONException{
		share_id = json.getInt("share_id");
		uid = json.getInt("uid");
		content = json.getString("content");
		relay_count = json.getInt("relay_count");
		collect_count  = json.getInt("collect_count");
		comment_count  = json.getInt("comment_count");
		time  = json.getString("time");		
		// is_relay is kept as the string sent; no flag value is interpreted here.
		if(json.has("is_relay")){  //是否有转发内容
			is_relay = json.getString("is_relay");
		}
		// Once a user block exists, both user_name and user_avatar inside it are required.
		if(json.has("user")){
			JSONObject jsonUser  = json.getJSONObject("user");
			 user_name = jsonUser.getString("user_name");
			 user_avatar =jsonUser.getString("user_avatar");
		}
		if(json.has("imgs")){
			JSONArray imgs = json.getJSONArray("imgs");
			// For an empty imgs array the list is never allocated, unlike the three list blocks
			// below.
			if (imgs.length() > 0) {
				imgsList = new ArrayList<DetailsImgs>();
				for (int i = 0; i < imgs.length(); i++) {
					// Each element must be a JSON object; otherwise the cast throws
					// ClassCastException, which escapes the constructor.
					JSONObject jsonItem = (JSONObject) imgs.opt(i);
					DetailsImgs img = new DetailsImgs(jsonItem);
					imgsList.add(img);
				}
			}
		}
		if(json.has("parse_expres")){  //负载信息集合解析
			JSONArray expres  = json.getJSONArray("parse_expres");
			expresList = new ArrayList<DetailsExpres>();
			for (int i = 0; i < expres.length(); i++) {
				JSONObject jsonItem = (JSONObject) expres.opt(i);
				DetailsExpres  Expres = new DetailsExpres(jsonItem);
				expresList.add(Expres);				
			}
		}
	   // The relayed share follows the same rules as the outer entry, except that its imgs list is
	   // allocated even when empty. For example, relay_share {content:"x", imgs:[]} yields an
	   // empty relay_share_imgsList and a null relay_share_user_name.
	   if(json.has("relay_share")){    //转发的主题内容
		   JSONObject relay_share =json.getJSONObject("relay_share");
		   relay_share_content = relay_share.getString("content");
		   if(relay_share.has("user")){
			   JSONObject user  = relay_share.getJSONObject("user");
			   relay_share_user_name = user.getString("user_name");
		   }
		   if(relay_share.has("imgs")){
			   JSONArray imgs = relay_share.getJSONArray("imgs");
			   relay_share_imgsList  = new ArrayList<DetailsImgs>();
			   for (int i = 0; i < imgs.length(); i++) {
					JSONObject jsonItem = (JSONObject) imgs.opt(i);
					DetailsImgs img = new DetailsImgs(jsonItem);
					relay_share_imgsList.add(img);
				}
		   }
		   if(relay_share.has("parse_expres")){
			   JSONArray expres = relay_share.getJSONArray("parse_expres");
			   relay_share_expresList = new ArrayList<DetailsExpres>();
			   for (int i = 0; i < expres.length(); i++) {
					JSONObject jsonItem = (JSONObject) expres.opt(i);
					DetailsExpres Expres = new DetailsExpres(jsonItem);
					relay_share_expresList.add(Expres);
			   }	   
		    }
	   }
	}
	public  int getParent_id() {
		return parent_id;
	}
	public  void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public String getIs_relay() {
		return is_relay;
	}
	public void setIs_relay(String is_relay) {
		this.is_relay = is_relay;
	}
	public String getRelay_share_content() {
		return relay_share_content;
	}
	public void setRelay_share_content(String relay_share_content) {
		this.relay_share_content = relay_share_content;
	}
	public String getRelay_share_user_name() {
		return relay_share_user_name;
	}
	public void setRelay_share_user_name(String relay_share_user_name) {
		this.relay_share_user_name = relay_share_user_name;
	}
	public List<DetailsImgs> getRelay_share_imgsList() {
		return relay_share_imgsList;
	}
	public void setRelay_share_imgsList(List<DetailsImgs> relay_share_imgsList) {
		this.relay_share_imgsList = relay_share_imgsList;
	}
	public List<DetailsExpres> getRelay_share_expresList() {
		return relay_share_expresList;
	}
	public void setRelay_share_expresList(
			List<DetailsExpres> relay_share_expresList) {
		this.relay_share_expresList = relay_share_expresList;
	}
	public List<DetailsImgs> getImgsList() {
		return imgsList;
	}
	public void setImgsList(List<DetailsImgs> imgsList) {
		this.imgsList = imgsList;
	}
	public  List<DetailsExpres> getExpresList() {
		return expresList;
	}
	public void setExpresList(List<DetailsExpres> expresList) {
		this.expresList = expresList;
	}
	public  int getShare_id() {
		return share_id;
	}
	public  void setShare_id(int share_id) {
		this.share_id = share_id;
	}
	public  int getUid() {
		return uid;
	}
	public  void setUid(int uid) {
		this.uid = uid;
	}
	public  String getUser_name() {
		return user_name;
	}
	public  void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public  String getUser_avatar() {
		return user_avatar;
	}
	public  void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	public  String getContent() {
		return content;
	}
	public  void setContent(String content) {
		this.content = content;
	}
	public  int getCollect_count() {
		return collect_count;
	}
	public  void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}
	public  int getRelay_count() {
		return relay_count;
	}
	public  void setRelay_count(int relay_count) {
		this.relay_count = relay_count;
	}
	public  int getComment_count() {
		return comment_count;
	}
	public  void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public  String getTime() {
		return time;
	}
	public  void setTime(String time) {
		this.time = time;
	}
}
