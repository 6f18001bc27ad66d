/*
 * Describes a rectangular search box around a center coordinate, built either from a range code or
 * from JSON. The three-argument constructor maps code 1, 2 or 5 to a label and a half-width of
 * 0.2, 0.4 or 1, added to and subtracted from the center on both axes. Any other code leaves every
 * field at its default: name null and all coordinates 0. The JSON constructor instead hands the
 * object to JSONReader.jsonToObject to fill the fields.
 */
package com.raltedex.entity;

import com.raltedex.utils.JSONReader;

import org.json.JSONObject;

public class Range {
	/**
	 * The label is chosen by the code constructor; the offsets below are not computed from it.
	 */
	private  String name;   //1000米    
	private  double latitude_top;   //纬度  最大值
	private  double latitude_bottom; //纬度  最小值
	private  double longitude_left;  //经度最小值
	private  double longitude_right; //经度最大值
	
	private  double  latitude;  //中心点的纬度 
	private  double  longitude; //中心点的经度
	
	public Range() {
	}

	/**
	 * Example: center (30, 120) with code 2 gives top 30.4, bottom 29.6, left 119.6 and right
	 * 120.4. For codes 1, 2 and 5, top is above bottom and right is above left.
	 */
	public Range(double  mlatitude,  double mlongitude,   int RangeNum){
		  String  name_str;
		  switch (RangeNum) {
		   case     1:  name_str = "1000米";
			            name  = name_str;
			            latitude = mlatitude;   //中心点的纬度 
			            longitude = mlongitude; //中心点的经度
			            latitude_top = mlatitude  +  0.2;  //  增加的幅度
			            latitude_bottom = mlatitude  -  0.2;
			            longitude_left= mlongitude  -  0.2;
			            longitude_right= mlongitude  +  0.2;
				        break;
		   case     2:	name_str = "2000米";
			            name  = name_str;
			            latitude = mlatitude;   //中心点的纬度 
			            longitude = mlongitude; //中心点的经度
			            latitude_top = mlatitude  +  0.4;  //  增加的幅度
			            latitude_bottom = mlatitude  -  0.4;
			            longitude_left= mlongitude  -  0.4;
			            longitude_right= mlongitude  +  0.4;
				        break;
		   case     5:	name_str = "5000米";
			            name  = name_str; 
			            latitude = mlatitude;   //中心点的纬度 
			            longitude = mlongitude; //中心点的经度
			            latitude_top = mlatitude  +  1;  //  增加的幅度
			            latitude_bottom = mlatitude  -  1;
			            longitude_left= mlongitude  -  1;
			            longitude_right= mlongitude  +  1;
				        break;
			// Unknown codes, including 3 and 4, end here and leave the object with default values.
			default:
				   break;
		  }
		
		
		
		
	}
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * No offsets are computed on this path, so the box holds exactly what JSONReader copies from
	 * the JSON.
	 */
	public Range(JSONObject jsonObject) {
		JSONReader.jsonToObject(jsonObject, this);
	}

	public double getLatitude_top() {
		return latitude_top;
	}

	public void setLatitude_top(double latitude_top) {
		this.latitude_top = latitude_top;
	}

	public double getLatitude_bottom() {
		return latitude_bottom;
	}

	public void setLatitude_bottom(double latitude_bottom) {
		this.latitude_bottom = latitude_bottom;
	}

	public double getLongitude_left() {
		return longitude_left;
	}

	public void setLongitude_left(double longitude_left) {
		this.longitude_left = longitude_left;
	}

	public double getLongitude_right() {
		return longitude_right;
	}

	public void setLongitude_right(double longitude_right) {
		this.longitude_right = longitude_right;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	
  
}
