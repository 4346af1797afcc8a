/*
 * Persists SDK settings in one private SharedPreferences file: two writers store a state int and a
 * last-sync flag, and a reader rebuilds a QueryKey from a string set saved per app key.
 */
package com.quadarix.mapssdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

final class SettingsPrefs {

	static void saveState(Context context, int state) {
		SharedPreferences prefs = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("MIState", state);
		// apply() updates the in-memory values at once and writes to disk in the background.
		e.apply();
	}
	static void saveLastSyncOk(Context context, boolean lastSyncOk) {
		SharedPreferences prefs = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putBoolean("MILastSyncUpdOK", lastSyncOk);
		e.apply();
	}

	static QueryKey loadGatewayData( Context context, String currentAppKey) {
		SharedPreferences prefs = context.getSharedPreferences("com.quadarix.mapssdk.SettingsSharedPreferences", Context.MODE_PRIVATE);
		Set<String> keyvals = prefs.getStringSet("MIPrevGatewayData_" + currentAppKey, null);

		// Returns null when nothing was saved for this app key.
		return (keyvals != null) ? new QueryKey(keyvals) : null;
	}
}
