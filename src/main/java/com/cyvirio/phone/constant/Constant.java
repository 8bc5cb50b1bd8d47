/*
 * Shared constants for plugin handling: archive suffixes, keys that pair each plugin file's MD5
 * with its URL, plugin part keys, numeric from-ids, extra keys, and request URLs built on one
 * configured host.
 */
package com.cyvirio.phone.constant;

public final class Constant {

	public static final String APK_SUFFIX = ".apk";
	public static final String ZIP_SUFFIX = ".zip";

	/**
	 * Each MD5 key pairs with the URL key of the same prefix below: PL_LOGIN, PL_APP or PM.
	 */
	public static final String PL_LOGIN_FILE_MD5 = "PL_LOGIN_FILE_MD5";
	public static final String PL_APP_FILE_MD5 = "PL_APP_FILE_MD5";
	public static final String PM_FILE_MD5 = "PM_FILE_MD5";

	public static final String PL_LOGIN_FILE_URL = "PL_LOGIN_FILE_URL";
	public static final String PL_APP_FILE_URL = "PL_APP_FILE_URL";
	public static final String PM_FILE_URL = "PM_FILE_URL";

	public static final String PART_KEY_PLUGIN_BASE = "base";
	public static final String PART_KEY_PLUGIN_LOGIN = "plugin-login";
	public static final String PART_KEY_PLUGIN_MAIN_APP = "plugin-app";
	public static final String PART_KEY_PLUGIN_ANOTHER_APP = "sample-plugin-app2";

	public static final int FROM_ID_NOOP = 1000;
	public static final int FROM_ID_CLOSE = 1003;
	public static final int FROM_ID_START_ACTIVITY = 1002;
	public static final int FROM_ID_LOAD_VIEW_TO_HOST = 1004;
	/**
	 * Derived ids: START_LOGIN is 1004 + 1 = 1005, START_APP is 1006, and LOOP_PLUGIN_UPDATER is
	 * 1004 + 4 = 1008, so changing LOAD_VIEW_TO_HOST shifts all three.
	 */
	public static final int FROM_ID_START_LOGIN = FROM_ID_LOAD_VIEW_TO_HOST + 1;
	public static final int FROM_ID_START_APP = FROM_ID_START_LOGIN + 1;
	public static final int FROM_ID_LOOP_PLUGIN_UPDATER = FROM_ID_LOAD_VIEW_TO_HOST + 4;

	public static final String KEY_PLUGIN_PART_KEY = "KEY_PLUGIN_PART_KEY";
	public static final String KEY_ACTIVITY_CLASSNAME = "KEY_ACTIVITY_CLASSNAME";
	public static final String KEY_EXTRAS = "KEY_EXTRAS";
	public static final String KEY_PLUGIN_ZIP_PATH = "pluginZipPath";

	/**
	 * The host is read once, when the classes initialize, from the cyvirio.http.url system
	 * property or its default. A property set later leaves these URLs unchanged.
	 */
	public static final String REQUEST_HOST = BuildConfig.HTTP_URL;
	public static final String REQUEST_PM_URL = REQUEST_HOST + "/system/config/configKey/request_pm";
	public static final String REQUEST_PLUGIN_LOGIN_URL = REQUEST_HOST + "/system/config/configKey/request_plugin_login";
	public static final String REQUEST_PLUGIN_APP_URL = REQUEST_HOST + "/system/config/configKey/request_plugin_app";

	public static final String UID = "uid";
	public static final String TOKEN = "token";
}
