package com.raltedex.entity;

import org.json.JSONObject;

public class MyGoodsItems {

	public MyGoodsItems(JSONObject jsonObject) {
	}
}
