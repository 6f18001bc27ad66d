/*
 * Copies every key of a JSONObject into a string-keyed map, keeping each value unconverted. If
 * reading a key throws, the trace is printed and that key maps to null.
 */
package com.raltedex.entity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FHashMap extends HashMap<String, Object> implements Serializable{

	private static final long serialVersionUID = 8238605355215192708L;
	
	public FHashMap(){
		super();
	}
	
	public FHashMap(JSONObject object){
		super();
		Iterator<?> iter = object.keys();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			Object value = null;
			try {
				value = object.get(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			put(key, value);
		}
	}
}
