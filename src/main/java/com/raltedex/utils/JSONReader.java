/*
 * Sends requests through NetworkManager, parses each reply as a JSONObject, and converts JSON into
 * maps, raw lists, reflected field values or lists of entity objects. The readJSON and sendFile
 * overloads fill in default arguments and then call the widest form, which creates a
 * NetworkManager, sends the request and parses the reply text. readMapJSON chains readJSON with
 * jsonToList. Every jsonToList method turns a null array into an empty list, and a failure partway
 * through returns the elements converted so far. jsonToObject and ObjectTojson copy values by
 * reflection, matching JSON keys to declared field names and choosing a conversion from the
 * field's simple type name.
 */
package com.raltedex.utils;

import android.content.Context;

import com.raltedex.entity.Addrt;
import com.raltedex.entity.Category;
import com.raltedex.entity.City;
import com.raltedex.entity.Coupon;
import com.raltedex.entity.DeliveryAddr;
import com.raltedex.entity.Events;
import com.raltedex.entity.FHashMap;
import com.raltedex.entity.Goods;
import com.raltedex.entity.HomeHeadImage;
import com.raltedex.entity.HomeMessage;
import com.raltedex.entity.Merchant;
import com.raltedex.entity.Order;
import com.raltedex.entity.OrderGoods;
import com.raltedex.entity.Quan;
import com.raltedex.entity.UserFrequented;
import com.raltedex.entity.Youhui;
import com.raltedex.entity.Youhui2;
import com.raltedex.entity.YouhuiComment;
import com.raltedex.network.NetworkManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONReader {
	private static final String TAG = "JSONReader";
	
	/**
	 * Uses 0 for both i_type and r_type and turns caching off.
	 */
	public static JSONObject readJSON(Context context,String server_url, String strReqData) throws Exception {
		return readJSON(context,server_url, strReqData,0,0,false);
	}
	
	/**
	 * Same defaults as the three-argument form, but the caller chooses whether caching is used.
	 */
	public static JSONObject readJSON(Context context,String server_url, String strReqData,boolean cached) throws Exception {
		return readJSON(context,server_url, strReqData,0,0,cached);
	}
	
	/**
	 * Uses 0 for both i_type and r_type, as the readJSON overloads do.
	 */
	public static JSONObject sendFile(Context context , String server_url, String strReqData ,ArrayList<Map<String, String>> fileList) throws Exception{
		return sendFile(context,server_url, strReqData , fileList,0,0);
	}

	/**
	 * Builds a new NetworkManager for each call and passes i_type, r_type and cached through
	 * unchanged, so what they mean is decided by SendAndWaitResponse. A reply that is not JSON
	 * object text makes the JSONObject constructor throw JSONException.
	 */
	public static JSONObject readJSON(Context context ,String server_url, String strReqData,int i_type,int r_type,boolean cached) throws Exception {
		String strRespData;

		NetworkManager nM = new NetworkManager(context);
		try {
			strRespData = nM.SendAndWaitResponse(server_url, strReqData, i_type,r_type,cached);
			JSONObject jsonResponse = new JSONObject(strRespData);
			return jsonResponse;
		} catch (Exception e) {
			throw e;
		}		
	}
	
	/**
	 * fileList is passed to NetworkManager.sendFile as given, and the reply is parsed in the same
	 * way as in readJSON.
	 */
	public static JSONObject sendFile(Context context , String server_url, String strReqData ,ArrayList<Map<String, String>> fileList,int i_type,int r_type) throws Exception{
		String strRespData;

		NetworkManager nM = new NetworkManager(context);
		try {
			strRespData = nM.sendFile(server_url, strReqData, fileList, i_type, r_type);
			JSONObject jsonResponse = new JSONObject(strRespData);
			return jsonResponse;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Fills mapList with one list of maps for each name in tabName, in the same order, so
	 * mapList.get(i) holds the array stored under tabName[i]. For example, tabName {"a","b"}
	 * leaves mapList with two entries.
	 */
	public static void readMapJSON(Context context ,String server_url, String strReqData, String[] tabName,
			ArrayList<List<FHashMap>> mapList) throws Exception {
		JSONObject jsonObject = readJSON(context,server_url, strReqData);
		// Clearing happens only after the request and parse have succeeded, so a failed request
		// leaves the caller's earlier contents in place.
		mapList.clear();
		for (int i = 0; i < tabName.length; i++) {
			// getJSONArray throws when a key is missing or not an array, which leaves mapList
			// holding only the tables read before it.
			JSONArray jsonArray = jsonObject.getJSONArray(tabName[i]);
			List<FHashMap> lists = jsonToList(jsonArray);
			mapList.add(lists);
		}
	}

	/**
	 * JSONArray to list of maps
	 */
	public static List<FHashMap> jsonToList(JSONArray jsonArray) {
		// A null array gives an empty list rather than null.
		List<FHashMap> lists = new ArrayList<FHashMap>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					// An element that is not an object throws ClassCastException inside the try,
					// so the loop stops and the elements already converted are returned.
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					FHashMap valueMap = jsonToMap(jsonObject2);
					lists.add(valueMap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Collects the elements as org.json holds them, without converting nested arrays or objects
	 * into maps or lists.
	 */
	public static List<Object> jsonToListObject(JSONArray jsonArray) {
		List<Object> lists = new ArrayList<Object>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					lists.add(jsonArray.opt(j));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	/**
	 * jsonToMap
	 */
	public static FHashMap jsonToMap(JSONObject jsonObject) {
		// Copies every key. Values keep their org.json types, so nested objects and arrays stay
		// JSONObject and JSONArray, and JSON null stays JSONObject.NULL. A null jsonObject throws
		// NullPointerException here.
		Iterator<?> keyIter = jsonObject.keys();
		FHashMap valueMap = new FHashMap();
		while (keyIter.hasNext()) {
			String key = (String) keyIter.next();
			Object ovalue = null;
			try {
				ovalue = jsonObject.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If get failed, the key is still stored, with a null value.
			valueMap.put(key, ovalue);
		}
		return valueMap;
	}
	
	/**
	 * jsonToObject: copies matching JSON values into the object's declared fields
	 */
	public static void jsonToObject(JSONObject jsonObject, Object object) {
		// Only fields declared on the object's runtime class are visited, not inherited ones. A
		// field whose name has no key in the JSON is left unchanged.
		Field[] fields = object.getClass().getDeclaredFields();
		for(int i = 0; i < fields.length; i++) {
			// The try wraps each field on its own, so a value that fails to convert skips only
			// that field and the rest are still filled.
			try {
				String pName = fields[i].getName();
			     if(jsonObject.has(pName)) {
			    	 fields[i].setAccessible(true);
			         // Checking by simple type name lets one branch handle both the primitive and
			         // boxed form, for example int and Integer.
			         String typeName = fields[i].getType().getSimpleName();
			         Object value = jsonObject.get(pName);
			         if ("String".equals(typeName)) {
			        	 // Text that reads "null" in any case, which includes JSONObject.NULL, is
			        	 // skipped and the field keeps its earlier value.
			        	 if (!"null".equalsIgnoreCase(value.toString().trim())) {
			        		 fields[i].set(object, value.toString());
			        	 }
			         }else if ("int".equals(typeName) || "Integer".equals(typeName)) {	        	
			        	 // The value is parsed from its text, so a JSON 3.0 gives "3.0", which
			        	 // throws NumberFormatException; the field is then left unchanged and the
			        	 // stack trace printed.
			        	 fields[i].set(object, Integer.parseInt(value.toString()));
			         }else if ("float".equals(typeName) || "Float".equals(typeName)) {
			        	 fields[i].set(object, Float.parseFloat(value.toString()));
			         }else if ("double".equals(typeName) || "Double".equals(typeName)) {
			        	 fields[i].set(object, Double.parseDouble(value.toString()));
			         }else if ("boolean".equals(typeName) || "Boolean".equals(typeName)) {
			        	 // Boolean.parseBoolean gives true only for "true" in any case; any other
			        	 // text, including "1", gives false.
			        	 fields[i].set(object, Boolean.parseBoolean(value.toString()));
			         }else if ("long".equals(typeName) || "Long".equals(typeName)) {
			        	 fields[i].set(object, Long.parseLong(value.toString()));
			         }
			         else {  	
			        	 // Fields of any other type are set to null when their key exists. On a
			        	 // primitive such as short the set throws IllegalArgumentException, which
			        	 // is caught below.
			        	 fields[i].set(object, null);
			         }
			    	 fields[i].setAccessible(false);
			     }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Object to Json: writes the object's declared fields into jsonObject
	 */
	public static void ObjectTojson(JSONObject jsonObject, Object object) {
		// Writes every declared field of the runtime class, static ones included, using the field
		// name as the key.
		Field[] fields = object.getClass().getDeclaredFields();
		 	for(int i = 0; i < fields.length; i++) {
				 String pName = fields[i].getName();
			     String typeName = fields[i].getType().getSimpleName();
			     try {
			    	fields[i].setAccessible(true);
			    	// JSONObject.put with a null value removes the key, so null fields and fields
			    	// of unsupported types end up absent from the JSON rather than present as JSON
			    	// null.
			    	if(fields[i].get(object) != null) {
				    	 String value = fields[i].get(object).toString();
				    	 if ("String".equals(typeName)) {
				    		 jsonObject.put(pName, value);
				         }else if ("int".equals(typeName) || "Integer".equals(typeName)) {
				        	 // An empty text is treated as 0, so "" is written as the number 0.
				        	 if ("".equals(value)) {
				        		 value = "0";
				        	 }
				        	 jsonObject.put(pName, Integer.parseInt(value));
				         }else if ("float".equals(typeName) || "Float".equals(typeName)) {
				        	 if ("".equals(value)) {
				        		 value = "0";
				        	 }
				        	 jsonObject.put(pName, Float.parseFloat(value));
				         }else if ("double".equals(typeName) || "Double".equals(typeName)) {
				        	 if ("".equals(value)) {
				        		 value = "0";
				        	 }
				        	 jsonObject.put(pName, Double.parseDouble(value));
				         }else if ("boolean".equals(typeName) || "Boolean".equals(typeName)) {
				        	 // The boolean branch has no empty-text guard; "" parses as false.
				        	 jsonObject.put(pName, Boolean.parseBoolean(value));
				         }else if ("long".equals(typeName) || "Long".equals(typeName)) {
				        	 if ("".equals(value)) {
				        		 value = "0";
				        	 }
				        	 jsonObject.put(pName, Long.parseLong(value));
				         } else {
				        	 jsonObject.put(pName, null);
				         }
			    	} else {
			    		jsonObject.put(pName, null);
			    	}
			    	fields[i].setAccessible(false);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}	
			}
	}
	
	/**
	 * jsonToListYouhui
	 */
	public static List<Youhui> jsonToListYouhui(JSONArray jsonArray) {
		// Builds one Youhui from each element through its JSONObject constructor, with the same
		// null and failure handling as jsonToList.
		List<Youhui> lists = new ArrayList<Youhui>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Youhui youhui = new Youhui(jsonObject2);
					lists.add(youhui);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * jsonToListYouhui2
	 */
	public static List<Youhui2> jsonToListYouhui2(JSONArray jsonArray) {
		// Same pattern as jsonToListYouhui, building one Youhui2 from each element.
		List<Youhui2> lists = new ArrayList<Youhui2>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Youhui2 youhui = new Youhui2(jsonObject2);
					lists.add(youhui);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * jsonToListYouhuiComment
	 */
	public static List<YouhuiComment> jsonToListYouhuiComment(JSONArray jsonArray) {
		// Same pattern, building one YouhuiComment from each element. An exception from the
		// constructor also ends the loop.
		List<YouhuiComment> lists = new ArrayList<YouhuiComment>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					YouhuiComment youhuiComment = new YouhuiComment(jsonObject2);
					lists.add(youhuiComment);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * jsonToListMerchant
	 */
	public static List<Merchant> jsonToListMerchant(JSONArray jsonArray) {
		// Same pattern, building one Merchant from each element.
		List<Merchant> lists = new ArrayList<Merchant>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Merchant merchant = new Merchant(jsonObject2);
					lists.add(merchant);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * jsonToListOrder
	 */
	public static List<Order> jsonToListOrder(JSONArray jsonArray) {
		// Same pattern, building one Order from each element. The returned list keeps the array's
		// order.
		List<Order> lists = new ArrayList<Order>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Order order = new Order(jsonObject2);
					lists.add(order);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * jsonToListOrderGoods
	 */
	public static List<OrderGoods> jsonToListOrderGoods(JSONArray jsonArray) {
		// Same pattern, building one OrderGoods from each element.
		List<OrderGoods> lists = new ArrayList<OrderGoods>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					OrderGoods orderGoods = new OrderGoods(jsonObject2);
					lists.add(orderGoods);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}

	/**
	 * Same pattern, building one HomeMessage from each element. A null array gives an empty list.
	 */
	public static List<HomeMessage> jsonToListHomeMessage(JSONArray jsonArray) {
		List<HomeMessage> lists = new ArrayList<HomeMessage>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					HomeMessage homemessage = new HomeMessage(jsonObject2);
					lists.add(homemessage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one HomeHeadImage from each element.
	 */
	public static List<HomeHeadImage> jsonToListHomeHeadImage(JSONArray jsonArray) {
		List<HomeHeadImage> lists = new ArrayList<HomeHeadImage>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					HomeHeadImage homeheadimage = new HomeHeadImage(jsonObject2);
					lists.add(homeheadimage);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one Goods from each element.
	 */
	public static List<Goods> jsonToListGoods(JSONArray jsonArray) {
		List<Goods> lists = new ArrayList<Goods>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Goods goods = new Goods(jsonObject2);
					lists.add(goods);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one Events from each element.
	 */
	public static List<Events> jsonToListEvents(JSONArray jsonArray) {
		List<Events> lists = new ArrayList<Events>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Events event = new Events(jsonObject2);
					lists.add(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one UserFrequented from each element.
	 */
	public static List<UserFrequented> jsonToListUserFrequented(JSONArray jsonArray) {
		List<UserFrequented> lists = new ArrayList<UserFrequented>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					UserFrequented tmp = new UserFrequented(jsonObject2);
					lists.add(tmp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one Quan from each element.
	 */
	public static List<Quan> jsonToListQuan(JSONArray jsonArray) {
		List<Quan> lists = new ArrayList<Quan>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Quan quan = new Quan(jsonObject2);
					lists.add(quan);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one Coupon from each element.
	 */
	public static List<Coupon> jsonToListCoupon(JSONArray jsonArray) {
		List<Coupon> lists = new ArrayList<Coupon>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Coupon coupon = new Coupon(jsonObject2);
					lists.add(coupon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one DeliveryAddr from each element.
	 */
	public static List<DeliveryAddr> jsonToListDeliveryAddr(JSONArray jsonArray) {
		List<DeliveryAddr> lists = new ArrayList<DeliveryAddr>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					DeliveryAddr addr = new DeliveryAddr(jsonObject2);
					lists.add(addr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one Category from each element.
	 */
	public static List<Category> jsonToListCategory(JSONArray jsonArray) {
		List<Category> lists = new ArrayList<Category>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Category category = new Category(jsonObject2);
					lists.add(category);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one Addrt from each element.
	 */
	public static List<Addrt> jsonToListAddrt(JSONArray jsonArray) {
		List<Addrt> lists = new ArrayList<Addrt>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					Addrt addrt = new Addrt(jsonObject2);
					lists.add(addrt);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
	/**
	 * Same pattern, building one City from each element. A failure returns the cities converted
	 * before it.
	 */
	public static List<City> jsonToListCity(JSONArray jsonArray) {
		List<City> lists = new ArrayList<City>();
		if (jsonArray != null) {
			try {
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject2 = (JSONObject) jsonArray.opt(j);
					City city = new City(jsonObject2);
					lists.add(city);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return lists;
	}
	
}
