/*
 * Computes two keys on lookup and passes every other key through unchanged.
 */
package com.raltedex.utils;

import java.util.Properties;

/**
 * 重写Properties.getProperty方法，构建服务器地址
 * 
 */
public class RaltedexProperties extends Properties {
	@Override
	public String getProperty(String name) {
		if (name.equals("server_url")) {
			// 服务器地址
			if ("".equalsIgnoreCase(super.getProperty("host"))) {
				return "http://" + super.getProperty("domain") + "/"
						+ super.getProperty("api");
			} else {
				return "http://" + super.getProperty("host") + "."
						+ super.getProperty("domain") + "/"
						+ super.getProperty("api");
			}
		} else if (name.equals("user_id")) {
			// An empty user_id is reported as "0".
			if ("".equalsIgnoreCase(super.getProperty(name))) {
				return "0";
			} else {
				return super.getProperty(name);
			}
		} else {
			return super.getProperty(name);
		}
	}
}
