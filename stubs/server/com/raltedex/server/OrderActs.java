package com.raltedex.server;

class OrderActs {
	static void register() {
	}
}
