package com.raltedex.server;

class LetterActs {
	static void register() {
	}
}
