package com.raltedex.server;

class MerchantActs {
	static void register() {
	}
}
