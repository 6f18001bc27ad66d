/*
 * Builds the detail view of one share from a JSON object. It holds author, source, text, counts,
 * follow and collect flags, plus lists of parsed extras, images, collectors and comments. The
 * constructor reads the scalar keys first; a missing required key throws JSONException out of the
 * constructor. Each list block then sits in its own try that swallows any exception. A malformed
 * list therefore leaves its field null or partly filled without stopping the blocks after it. The
 * remaining methods are getters and setters over these fields.
 */
package com.raltedex.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareListGoodsDetails {
	private int share_id;  //分享Id
	private String   user_name;  // 用户名
	private String    source;
	private String    content;  //评论
	private String    share_content; 
	private int collect_count;  //收藏数
	private int comment_count;  //评论数
	/**
	 * This key is optional in the JSON, and the field stays 0 when the key is absent.
	 */
	private int    is_collect_share;    //当前用户是否收藏了这条分享  如果设置1表示收藏过
	private int    is_follow_user;
	private int    uid;   //用户ID
	private String   user_avatar;   //用户头像
	private String    time;  //时间
	private List<DetailsExpres>  expres;     //解析
	private List<DetailsImgs>   detailsImgs; //图片集合
	private List<DetailsCollects>     collectsList;  //收藏集合
	private List<DetailsCommentsList>  commentsList; //评论集合
	public ShareListGoodsDetails(JSONObject jsonObject) throws JSONException{	
		share_id =  jsonObject.getInt("share_id");
		user_name = jsonObject.getString("user_name");
		source = jsonObject.getString("source");
		content = jsonObject.getString("content");
		collect_count = jsonObject.getInt("collect_count");
		comment_count = jsonObject.getInt("comment_count");
		time = jsonObject.getString("time");
		user_avatar = jsonObject.getString("user_avatar");
		uid = jsonObject.getInt("uid");
		is_follow_user = jsonObject.getInt("is_follow_user");
		share_content = jsonObject.getString("share_content");
		// is_collect_share is the only optional scalar; every key read above must exist.
		if(jsonObject.has("is_collect_share")){
		 is_collect_share = jsonObject.getInt("is_collect_share");
		}
		
		// The list is assigned before the loop, so if an element fails mid-loop, expres keeps the
		// items added before the failure.
		try{
			if(jsonObject.has("parse_expres")){
				JSONArray detailsExpres = jsonObject.getJSONArray("parse_expres");
				expres = new ArrayList<DetailsExpres>();
				for (int i = 0; i < detailsExpres.length(); i++) {
					JSONObject item = (JSONObject) detailsExpres.opt(i);
					DetailsExpres  Expres = new DetailsExpres(item);
				    expres.add(Expres);
				}
			}
		}catch(Exception e){}
		
	try{
		if(jsonObject.has("imgs")){
		JSONArray imgs = jsonObject.getJSONArray("imgs");
		// The list is allocated even for an empty imgs array: a present-but-empty array gives an
		// empty list, and an absent key gives null.
		detailsImgs = new ArrayList<DetailsImgs>();
		for (int i = 0; i < imgs.length(); i++) {
			JSONObject item = (JSONObject) imgs.opt(i);
			DetailsImgs detailsimgs  = new DetailsImgs(item);
			detailsImgs.add(detailsimgs);
		   }
		}
	}catch(Exception e){}
		
		
		try{
			if(jsonObject.has("collects")){
			JSONArray collects  = jsonObject.getJSONArray("collects");
			// Unlike the other lists, an empty collects array leaves collectsList null.
			if(collects.length() > 0 ){
				collectsList  = new ArrayList<DetailsCollects>();
				for (int i = 0; i < collects.length(); i++) {
					JSONObject item = (JSONObject) collects.opt(i);
					DetailsCollects collectsitem =  new DetailsCollects(item);
					collectsList.add(collectsitem);
				  }
				}
			}
		}catch(Exception e){}
	
		
		try{
			if(jsonObject.has("comments")){
				// Comments arrive nested: comments must be an object holding a list array. A
				// comments object without list leaves commentsList null.
				JSONObject commentStr = jsonObject.getJSONObject("comments");
				if(commentStr.has("list")){
					JSONArray commentslist  = commentStr.getJSONArray("list");
					commentsList = new ArrayList<DetailsCommentsList>();
					for (int i = 0; i < commentslist.length(); i++) {
						JSONObject item = (JSONObject) commentslist.opt(i);
						DetailsCommentsList Item = new DetailsCommentsList(item);
						commentsList.add(Item);
					}	    	 
				  }
				} 
		    }catch(Exception e){}		
	}		
		
				
    public List<DetailsExpres> getExpres() {
		return expres;
	}
	public void setExpres(List<DetailsExpres> expres) {
		this.expres = expres;
	}
	public int getIs_follow_user() {
		return is_follow_user;
	}
	public void setIs_follow_user(int is_follow_user) {
		this.is_follow_user = is_follow_user;
	}
	public  int getIs_collect_share() {
		return is_collect_share;
	}
	public  void setIs_collect_share(int is_collect_share) {
		this.is_collect_share = is_collect_share;
	}
	public  List<DetailsCollects> getCollectsList() {
		return collectsList;
	}
	public  void setCollectsList(List<DetailsCollects> collectsList) {
		this.collectsList = collectsList;
	}
	public  List<DetailsCommentsList> getCommentsList() {
		return commentsList;
	}
	public  void setCommentsList(List<DetailsCommentsList> commentsList) {
		this.commentsList = commentsList;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public int getShare_id() {
		return share_id;
	}

	public void setShare_id(int share_id) {
		this.share_id = share_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getShare_Content() {
		return share_content;
	}

	public void setShare_Content(String share_content) {
		this.share_content = share_content;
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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	
	public List<DetailsImgs> getDetailsImgs() {
		return detailsImgs;
	}

	public void setDetailsImgs(List<DetailsImgs> detailsImgs) {
		this.detailsImgs = detailsImgs;
	}
}
