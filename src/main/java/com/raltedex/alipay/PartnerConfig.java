/*
 * Constants for the Alipay payment setup: partner and seller identifiers, RSA keys, the server
 * endpoint and the plugin file name.
 */
package com.raltedex.alipay;

//签约合作者身份ID
public class PartnerConfig {

	public static final String PARTNER = "";		//客户号
	public static final String SELLER = "";			//收款支付宝账号
	
	//商户私钥，自助生成
	public static final String RSA_PRIVATE = "";	
	//支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "";	

	public static final String server_url = "https://msp.alipay.com/x.htm";
		
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin231.apk";

}
