/*
 * Runs the secure pay call on the given order string and posts its result string to the caller's
 * Handler.
 */
package com.raltedex.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.android.app.SecurePay;

/**
 * 调用安全支付服务，并把支付结果发给调用者的Handler
 */
public class MobileSecurePayer {

	public boolean pay(String info, Handler h, int what, Activity a) {
		if (info == null || h == null) {
			return false;
		}
		String result;
		try {
			result = SecurePay.pay(info);
		} catch (RuntimeException e) {
			BaseHelper.log("MobileSecurePayer", e.toString());
			return false;
		}
		// The result goes as Message.obj with the caller's what code. The return value tells
		// whether the message was queued.
		Message msg = h.obtainMessage(what, result);
		return h.sendMessage(msg);
	}
}
