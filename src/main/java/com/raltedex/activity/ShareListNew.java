/*
 * Shows the same share list as ShareList, requested with is_hot 0 and is_new 1, both set before
 * loading starts.
 */
package com.raltedex.activity;

import android.os.Bundle;

/**
 * 晒单列表：HotGoodsActivity的“最新”标签页
 */
public class ShareListNew extends ShareList {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		is_hot = 0;
		is_new = 1;
		super.onCreate(savedInstanceState);
	}
}
