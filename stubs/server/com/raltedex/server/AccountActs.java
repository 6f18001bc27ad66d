package com.raltedex.server;

class AccountActs {
	static void register() {
	}
}
