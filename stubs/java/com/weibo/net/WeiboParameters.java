// Stand-in for the Sina Weibo SDK's WeiboParameters: the parameters of a Weibo API call.
package com.weibo.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void add(String k, String v) {
		values.put(k, v);
	}

	String getValue(String k) {
		return values.get(k);
	}
}
