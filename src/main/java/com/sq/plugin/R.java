package com.sq.plugin;

public final class R {
	private R() {
	}
}
