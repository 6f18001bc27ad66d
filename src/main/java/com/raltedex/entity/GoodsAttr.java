/*
 * Describes a product's selectable attributes: two option lists, their titles and selections, and
 * a flat map, attr_1_2, holding price, score and limit_num values for each pair of attribute ids.
 * The constructor fills scalar fields through JSONReader and then builds the lists and the map.
 * attr_price, attr_score and attr_limit_num build a key such as attr_price_5_0 from two ids and
 * read it from that map. attr_price needs attr_1_2 to be set; the other two return 0 when it is
 * null, because their try blocks catch the resulting exception.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品属性实体对象
 */
public class GoodsAttr {
	private String selected_attr_1;
	private String selected_attr_2;
	private String attr_title_1;
	private String attr_title_2;



	/**
	 * One entry per option of the first attribute, as returned by JSONReader.jsonToList; null when
	 * the JSON has no attr_1.
	 */
	private List<FHashMap> attr_1;
	
	private List<FHashMap> attr_2;
	
	/**
	 * Flat lookup keyed as prefix_id1_id2 and read by the three attr_ methods.
	 */
	private FHashMap attr_1_2;
	
	

	
	private int has_attr_1;
	private int has_attr_2;
	private String attr_id_1;
	private String attr_id_2;

	/**
	 * A JSONException stops the remaining steps but is caught here, so the object is still created
	 * with whatever was set before the failure.
	 */
	public GoodsAttr(JSONObject jsonObject){
		try{
			JSONReader.jsonToObject(jsonObject, this);
			if(jsonObject.has("attr_1")){
				setAttr_1(JSONReader.jsonToList(jsonObject.getJSONArray("attr_1")));
			}
			if(jsonObject.has("attr_2")){
				setAttr_2(JSONReader.jsonToList(jsonObject.getJSONArray("attr_2")));
			}
			// getInt throws when either flag key is missing, and the catch then leaves attr_1_2
			// null, just as it is when both flags are 0.
			if(jsonObject.getInt("has_attr_1")==1 || jsonObject.getInt("has_attr_2")==1){			
				setAttr_1_2(JSONReader.jsonToMap(jsonObject.getJSONObject("attr_1_2")));
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	public FHashMap getAttr_1_2() {
		return attr_1_2;
	}

	public void setAttr_1_2(FHashMap attr_1_2) {
		this.attr_1_2 = attr_1_2;
	}

	public int getHas_attr_1() {
		return has_attr_1;
	}

	public void setHas_attr_1(int has_attr_1) {
		this.has_attr_1 = has_attr_1;
	}

	public int getHas_attr_2() {
		return has_attr_2;
	}

	public void setHas_attr_2(int has_attr_2) {
		this.has_attr_2 = has_attr_2;
	}

	public String getSelected_attr_1() {
		return selected_attr_1;
	}

	public void setSelected_attr_1(String selected_attr_1) {
		this.selected_attr_1 = selected_attr_1;
	}

	public String getSelected_attr_2() {
		return selected_attr_2;
	}

	public void setSelected_attr_2(String selected_attr_2) {
		this.selected_attr_2 = selected_attr_2;
	}

	public String getAttr_title_1() {
		if(attr_title_1!=null){
			if("null".equalsIgnoreCase(attr_title_1.trim())) return "";
			return attr_title_1.trim();
		}
		return "";
	}

	public void setAttr_title_1(String attr_title_1) {
		// The literal "null" in any case is stored as "". A padded " null " is stored as given,
		// but the getter trims it and still returns "".
		this.attr_title_1 = "null".equalsIgnoreCase(attr_title_1)?"":attr_title_1;
	}

	public String getAttr_title_2() {
		if(attr_title_2!=null){
			if("null".equalsIgnoreCase(attr_title_2.trim())) return "";
			return attr_title_2.trim();
		}
		return "";	
	}

	public void setAttr_title_2(String attr_title_2) {
		this.attr_title_2 =  "null".equalsIgnoreCase(attr_title_2)?"":attr_title_2;
	}

	public List<FHashMap> getAttr_1() {
		return attr_1;
	}

	public void setAttr_1(List<FHashMap> attr_1) {
		this.attr_1 = attr_1;
	}

	public List<FHashMap> getAttr_2() {
		return attr_2;
	}

	public void setAttr_2(List<FHashMap> attr_2) {
		this.attr_2 = attr_2;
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
	
	/**
	 * Both ids are normalized first: null, "" or the text "null" become "0", so ids "5" and null
	 * look up attr_price_5_0. A missing key gives 0, and a stored "" or "null" reads as 0. Any
	 * other text goes to Float.valueOf, and its NumberFormatException is not caught here.
	 */
	public float attr_price(String attr_1_id,String attr_2_id){
		//有一属性的商品；有二属性的商品
		float price = 0;
		if(attr_1_id==null || "".equalsIgnoreCase(attr_1_id) || "null".equalsIgnoreCase(attr_1_id.trim())) attr_1_id = "0";
		if(attr_2_id==null || "".equalsIgnoreCase(attr_2_id) || "null".equalsIgnoreCase(attr_2_id.trim())) attr_2_id = "0";
		String mKey = "attr_price_"+attr_1_id+"_"+attr_2_id;
		if(attr_1_2.containsKey(mKey)){
			String str = attr_1_2.get(mKey).toString();
			if("".equalsIgnoreCase(str) || "null".equalsIgnoreCase(str)) str = "0";
			price = Float.valueOf(str);
		}
		return price;
	}
	
	/**
	 * Uses the attr_score_ prefix and parses the value as an int. Any exception, including one
	 * from a value such as "2.5", is swallowed and 0 is returned.
	 */
	public int attr_score(String attr_1_id,String attr_2_id){
		//二属性选择后，获取当前积分
		int score = 0;
		if(attr_1_id==null || "".equalsIgnoreCase(attr_1_id) || "null".equalsIgnoreCase(attr_1_id.trim())) attr_1_id = "0";
		if(attr_2_id==null || "".equalsIgnoreCase(attr_2_id) || "null".equalsIgnoreCase(attr_2_id.trim())) attr_2_id = "0";
		String mKey = "attr_score_"+attr_1_id+"_"+attr_2_id;
		try{
			if(attr_1_2.containsKey(mKey)){
				String str = attr_1_2.get(mKey).toString();
				if("".equalsIgnoreCase(str) || "null".equalsIgnoreCase(str)) str = "0";
				score = Integer.parseInt(str);
			}
		}catch (Exception e){
			
		}
		return score;
	}
	
	/**
	 * Uses the attr_limit_num_ prefix with the same normalization and fallback to 0 as attr_score.
	 */
	public int attr_limit_num(String attr_1_id,String attr_2_id){
		int limit_num = 0;
		if(attr_1_id==null || "".equalsIgnoreCase(attr_1_id) || "null".equalsIgnoreCase(attr_1_id.trim())) attr_1_id = "0";
		if(attr_2_id==null || "".equalsIgnoreCase(attr_2_id) || "null".equalsIgnoreCase(attr_2_id.trim())) attr_2_id = "0";
		String mKey = "attr_limit_num_"+attr_1_id+"_"+attr_2_id;
		try{
			if(attr_1_2.containsKey(mKey)){
				String str = attr_1_2.get(mKey).toString();
				if("".equalsIgnoreCase(str) || "null".equalsIgnoreCase(str)) str = "0";
				limit_num = Integer.parseInt(str);
			}
		}catch (Exception e){
			
		}
		return limit_num;
	}
	
	
}
