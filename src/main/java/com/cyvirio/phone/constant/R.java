package com.cyvirio.phone.constant;

public final class R {
	private R() {
	}
}
