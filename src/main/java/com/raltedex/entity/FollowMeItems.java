/*
 * Builds one shared post from a JSONObject: author id and avatar, text, time and three counters,
 * optional image and parse_expres lists, and, when present, the reposted item's text, time and its
 * own optional lists. All parsing happens in the constructor, which throws JSONException when a
 * required key is missing. The accessors only read and write the parsed fields.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本类是关注分享实体对象
 */
public class FollowMeItems {
	
	private int uid;
	private String content;
	private int collect_count;
	private int comment_count;
	private int relay_count;
	private String time;
	/**
	 * Null rather than empty when the JSON has no imgs key; expresList behaves the same way for
	 * parse_expres.
	 */
	private List<DetailsImgs> imgsList;
	private List<DetailsExpres> expresList;	
	private String user_avatar;

	/**
	 * All four relay_share fields stay null when the JSON has no relay_share object.
	 */
	private String relay_share_content;
	private String relay_share_time;
	private List<DetailsImgs> relay_share_imgsList;
	private List<DetailsExpres> relay_share_expresList;

	public FollowMeItems(JSONObject jsonObject) throws JSONException {

		// getInt and getString throw JSONException on a missing key, and nothing here catches it,
		// so these seven keys are required and parsing stops at the first one absent.
		uid = jsonObject.getInt("uid");
		content = jsonObject.getString("content");
		collect_count = jsonObject.getInt("collect_count");
		comment_count = jsonObject.getInt("comment_count");
		relay_count = jsonObject.getInt("relay_count");
		time = jsonObject.getString("time");
		user_avatar = jsonObject.getString("user_avatar");

		// 原微博-图片表情介绍
		if (jsonObject.has("imgs")) {
			// has only checks that the key exists, so an explicit JSON null reaches getJSONArray,
			// which throws JSONException out of the constructor.
			JSONArray jsonArray_details_imgs = jsonObject.getJSONArray("imgs");
			imgsList = new ArrayList<DetailsImgs>();
			for (int i = 0; i < jsonArray_details_imgs.length(); i++) {
				// Each element is cast to JSONObject and passed to DetailsImgs, and the list keeps
				// the array's order.
				JSONObject imgObject = (JSONObject) jsonArray_details_imgs
						.opt(i);
				DetailsImgs img = new DetailsImgs(imgObject);
				imgsList.add(img);
			}			
		}
		if (jsonObject.has("parse_expres")) {
			JSONArray jsonArray_details_expres = jsonObject
					.getJSONArray("parse_expres");
			expresList = new ArrayList<DetailsExpres>();
			for (int i = 0; i < jsonArray_details_expres.length(); i++) {
				JSONObject expresObject = (JSONObject) jsonArray_details_expres
						.opt(i);
				DetailsExpres detailsExpres = new DetailsExpres(expresObject);
				expresList.add(detailsExpres);
			}					
		}

		// 转发内容
		if (jsonObject.has("relay_share")) {
			// Inside relay_share, content and time are required just like the top-level keys,
			// while the nested imgs and parse_expres follow the same optional pattern used above.
			JSONObject relay_share = jsonObject.getJSONObject("relay_share");
			relay_share_content = relay_share.getString("content");
			relay_share_time = relay_share.getString("time");
			// 转发内容-图片表情介绍
			if (relay_share.has("imgs")) {
				// Filled only when relay_share itself has imgs; otherwise relay_share_imgsList
				// stays null.
				JSONArray jsonArray_relay_share_imgs = relay_share
						.getJSONArray("imgs");
				relay_share_imgsList = new ArrayList<DetailsImgs>();
				for (int i = 0; i < jsonArray_relay_share_imgs.length(); i++) {
					JSONObject imgObject = (JSONObject) jsonArray_relay_share_imgs
							.opt(i);
					DetailsImgs img = new DetailsImgs(imgObject);
					relay_share_imgsList.add(img);
				}				
			}
			if (relay_share.has("parse_expres")) {
				JSONArray jsonArray_relay_share_expres = relay_share
						.getJSONArray("parse_expres");
				relay_share_expresList = new ArrayList<DetailsExpres>();
				for (int i = 0; i < jsonArray_relay_share_expres.length(); i++) {
					JSONObject expresObject = (JSONObject) jsonArray_relay_share_expres
							.opt(i);
					DetailsExpres detailsExpres = new DetailsExpres(
							expresObject);
					relay_share_expresList.add(detailsExpres);
				}							
			}
			
		}

	}

	public String getRelay_share_time() {
		return relay_share_time;
	}

	public void setRelay_share_time(String relay_share_time) {
		this.relay_share_time = relay_share_time;
	}

	public String getRelay_share_content() {
		return relay_share_content;
	}

	public void setRelay_share_content(String relay_share_content) {
		this.relay_share_content = relay_share_content;
	}

	public List<DetailsExpres> getRelay_share_expresList() {
		return relay_share_expresList;
	}

	public void setRelay_share_expresList(List<DetailsExpres> relay_share_expresList) {
		this.relay_share_expresList = relay_share_expresList;
	}

	public List<DetailsImgs> getRelay_share_imgsList() {
		return relay_share_imgsList;
	}

	public void setRelay_share_imgsList(List<DetailsImgs> relay_share_imgsList) {
		this.relay_share_imgsList = relay_share_imgsList;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCollect_count() {
		return collect_count;
	}

	public void setCollect_count(int collect_count) {
		this.collect_count = collect_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getRelay_count() {
		return relay_count;
	}

	public void setRelay_count(int relay_count) {
		this.relay_count = relay_count;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<DetailsExpres> getExpresList() {
		return expresList;
	}

	public void setExpresList(List<DetailsExpres> expresList) {
		this.expresList = expresList;
	}

	public List<DetailsImgs> getImgsList() {
		return imgsList;
	}

	public void setImgsList(List<DetailsImgs> imgsList) {
		this.imgsList = imgsList;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}
	
	
}
