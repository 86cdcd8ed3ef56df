/*
 * Handles the system's device-administrator callbacks. Enabling, disabling and password changes
 * each show the same short toast. A request to disable returns a warning string, which the system
 * shows the user before the disable is confirmed.
 */
package com.torrovia.kiosktabbrowser;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class AdminReceiver extends DeviceAdminReceiver {
	void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onEnabled(Context context, Intent intent) {
		showToast(context, "Super Kiosk");
	}

	@Override
	public CharSequence onDisableRequested(Context context, Intent intent) {
		return "disable warning";
	}

	@Override
	public void onDisabled(Context context, Intent intent) {
		showToast(context, "Super Kiosk");
	}

	@Override
	public void onPasswordChanged(Context context, Intent intent) {
		showToast(context, "Super Kiosk");
	}
}
