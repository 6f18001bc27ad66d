/*
 * Plain ImageView subclass whose only member is the context constructor.
 */
package com.raltedex.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 瀑布流中的缩略图视图（FWThumbsView按类名识别并复用）
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
	}
}
