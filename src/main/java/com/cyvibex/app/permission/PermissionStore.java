/*
 * Persists whether the camera permission has already been requested, as one boolean in a private
 * SharedPreferences file named PERMISSION, so the flag survives restarts; until it is first set it
 * reads as false.
 */
package com.cyvibex.app.permission;

import android.content.Context;
import android.content.SharedPreferences;

public class PermissionStore {
	private SharedPreferences preferences;

	public PermissionStore(Context context) {
		preferences = context.getSharedPreferences("PERMISSION",
				Context.MODE_PRIVATE);
	}

	public void setCameraPermissionAsked(boolean value) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("CAMERA_PERMISSION_ASKED", value);
		editor.commit();
	}

	public boolean isCameraPermissionAsked() {
		return preferences.getBoolean("CAMERA_PERMISSION_ASKED", false);
	}
}
