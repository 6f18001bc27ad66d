package com.raltedex.server;

class ShareActs {
	static void register() {
	}
}
