/*
 * Reports whether the secure pay class can be loaded. When it cannot, logs this and, if the
 * context is an Activity, shows an alert.
 */
package com.raltedex.alipay;

import android.app.Activity;
import android.content.Context;

/**
 * 检测安全支付服务是否可用
 */
public class MobileSecurePayHelper {

	static final String SERVICE_CLASS = "com.alipay.android.app.SecurePay";

	private final Context mContext;

	public MobileSecurePayHelper(Context c) {
		mContext = c;
	}

	public boolean detectMobile_sp() {
		if (isServiceAvailable()) {
			return true;
		}
		BaseHelper.log("MobileSecurePayHelper", "secure pay service not found");
		if (mContext instanceof Activity) {
			BaseHelper.showDialog((Activity) mContext, "提示", "未找到支付宝安全支付服务，无法支付",
					android.R.drawable.ic_dialog_alert);
		}
		return false;
	}

	private boolean isServiceAvailable() {
		// Falls back to this class's own loader when there is no context loader.
		ClassLoader loader = mContext != null ? mContext.getClassLoader() : null;
		if (loader == null) {
			loader = MobileSecurePayHelper.class.getClassLoader();
		}
		try {
			// initialize is false, so the class is only located, not initialized. A LinkageError
			// below also counts as unavailable.
			Class.forName(SERVICE_CLASS, false, loader);
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (LinkageError e) {
			return false;
		}
	}
}
