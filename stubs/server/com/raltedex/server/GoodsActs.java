package com.raltedex.server;

class GoodsActs {
	static void register() {
	}
}
