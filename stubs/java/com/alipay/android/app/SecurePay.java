// Stand-in for Alipay's mobile secure-pay service (package com.alipay.android.app), which
// com.raltedex.alipay hands the signed order to. Nothing is paid: it answers that the user
// cancelled (resultStatus 6001). Only a test may set another answer, with setAnswer.
package com.alipay.android.app;

public class SecurePay {

	private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消支付};result={}";
	private static final String BAD_ORDER = "resultStatus={4001};memo={订单信息错误};result={}";

	private static volatile String answer;

	public static String pay(String orderInfo) {
		if (orderInfo == null || orderInfo.length() == 0) {
			return BAD_ORDER;
		}
		String a = answer;
		return a != null ? a : CANCELLED;
	}

	/** For tests only: the answer to give from now on; null restores "user cancelled". */
	public static void setAnswer(String a) {
		answer = a;
	}
}
