// Stand-in for Umeng social share's UMServiceFactory: instead of Umeng's share panel it offers
// the text to Android's own share chooser; no network.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UMServiceFactory {

	public static void shareTo(Context c, String content, byte[] pic) {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, content);
		Intent chooser = Intent.createChooser(send, null);
		if (!(c instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		c.startActivity(chooser);
	}
}
