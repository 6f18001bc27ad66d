// Stand-in for the Sina Weibo SDK's WeiboDialogListener: the outcome of Weibo.authorize.
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(DialogError e);

	void onCancel();
}
