package com.cyvirio.phone.constant;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean(null);
	public static final String LIBRARY_PACKAGE_NAME = "com.cyvirio.phone.constant";
	public static final String BUILD_TYPE = "release";

	public static final String HTTP_URL = System.getProperty("cyvirio.http.url", "https://v3.sample-host.example");
}
