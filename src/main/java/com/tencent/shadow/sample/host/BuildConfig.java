package com.tencent.shadow.sample.host;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean(null);
	public static final String APPLICATION_ID = "com.cyvirio.android.phone";
	public static final String BUILD_TYPE = "release";
	public static final int VERSION_CODE = 60;
	public static final String VERSION_NAME = "1.8.0";
}
