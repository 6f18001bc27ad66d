/*
 * Builds one image entry from a JSONObject, where share_id, tag_name and img are required and
 * is_tag is optional.
 */
package com.raltedex.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhanShiXMLItem {
	  private int share_id;
	  private String tag_name;
	  private int is_tag;
	  private String img;
	  
	  /**
	   * A missing required key throws JSONException; a missing "is_tag" leaves is_tag at 0.
	   */
	  public ZhanShiXMLItem(JSONObject object) throws JSONException
	  {
		  share_id=object.getInt("share_id");
		  tag_name=object.getString("tag_name");
		  img=object.getString("img");
		  if(object.has("is_tag"))
		  {
			  is_tag=object.getInt("is_tag");
		  }
	  }
	  
	  
		public int getShare_id() {
			return share_id;
		}
		public void setShare_id(int share_id) {
			this.share_id = share_id;
		}
		public String getTag_name() {
			return tag_name;
		}
		public void setTag_name(String tag_name) {
			this.tag_name = tag_name;
		}
		public int getIs_tag() {
			return is_tag;
		}
		public void setIs_tag(int is_tag) {
			this.is_tag = is_tag;
		}
		public String getImg() {
			return img;
		}
		public void setImg(String img) {
			this.img = img;
		}
	  
}
