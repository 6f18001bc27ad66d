package com.raltedex.server;

class WeiboActs {
	static void register() {
	}
}
