// Stand-in for the Zebra demo's SettingsHelper: remembers the last printer address, IP and port
// in a SharedPreferences file of its own.
package com.zebra.android.devdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {
	private static final String PREFS_NAME = "zebra_printer_settings";
	private static final String BLUETOOTH_ADDRESS = "bluetooth_address";
	private static final String IP = "ip";
	private static final String PORT = "port";

	private SettingsHelper() {
	}

	public static void saveBluetoothAddress(Context context, String address) {
		save(context, BLUETOOTH_ADDRESS, address);
	}

	public static void saveIp(Context context, String ip) {
		save(context, IP, ip);
	}

	public static void savePort(Context context, String port) {
		save(context, PORT, port);
	}

	/** Returns "" when nothing was saved. */
	public static String getBluetoothAddress(Context context) {
		return prefs(context).getString(BLUETOOTH_ADDRESS, "");
	}

	/** Returns "" when nothing was saved. */
	public static String getIp(Context context) {
		return prefs(context).getString(IP, "");
	}

	/** Returns "" when nothing was saved. */
	public static String getPort(Context context) {
		return prefs(context).getString(PORT, "");
	}

	private static void save(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
