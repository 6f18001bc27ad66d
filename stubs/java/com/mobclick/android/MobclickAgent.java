// Stand-in for Umeng's analytics agent (com.mobclick.android.MobclickAgent): records nothing
// and sends nothing.
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onError(Context c) {
	}

	public static void onResume(Context c) {
	}

	public static void onPause(Context c) {
	}
}
