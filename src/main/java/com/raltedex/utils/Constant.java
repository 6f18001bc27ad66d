package com.raltedex.utils;

/**
 * Holds the request codes used when results are passed back.
 */
public class Constant {
	//定义各功能模块回传变量值；
	public static final int DELIVERY_ADDRESS_RESULT=1;   // 收货地址
	public static final int ADD_ADDRESS_RESULT=1;     // 添加收货地址
		
}
