package com.raltedex.server;

class RemindActs {
	static void register() {
	}
}
