package net.selmetec.android.appcms.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * The device's UUID: made on first use and kept in the app's default shared preferences.
 */
public class DeviceUuidFactory {
	private static final String PREFS_DEVICE_UUID = "device_uuid";

	public static String getDeviceUuid(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String uuid = settings.getString(PREFS_DEVICE_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			settings.edit().putString(PREFS_DEVICE_UUID, uuid).commit();
		}
		return uuid;
	}
}
