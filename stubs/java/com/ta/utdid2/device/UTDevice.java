// Stand-in for a device-identity service: a random id made once per install and kept in the
// app's SharedPreferences "utdid", so every call gives the same id until the app data is cleared.
// Its only caller is utils/MyDevice.getDeviceId, when the phone gives no device id.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {
	private static final String PREFS = "utdid";
	private static final String KEY = "utdid";

	public static synchronized String getUtdid(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null || id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY, id).commit();
		}
		return id;
	}
}
