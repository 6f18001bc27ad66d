package com.raltedex.server;

class YouhuiActs {
	static void register() {
	}
}
