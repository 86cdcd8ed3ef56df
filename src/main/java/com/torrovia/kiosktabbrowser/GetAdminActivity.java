/*
 * Opens the system's device-admin consent screen as soon as it is created, naming AdminReceiver
 * and an explanation, and then reacts once to that screen's result.
 */
package com.torrovia.kiosktabbrowser;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Asks the system for device-admin rights for AdminReceiver. Once they are granted, StartupActivity
 * routes again; either way this screen finishes.
 */
public class GetAdminActivity extends Activity {
	private static final int REQUEST_ADMIN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
		intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, AdminReceiver.class));
		intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,
				"Kiosk Browser needs device-admin rights to lock this tablet to the browser.");
		// The request code lets onActivityResult tell this answer apart from any other result this
		// activity might get.
		startActivityForResult(intent, REQUEST_ADMIN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a granted request starts routing again; a refusal or a back press falls through
		// with nothing started.
		if (requestCode == REQUEST_ADMIN && resultCode == RESULT_OK) {
			startActivity(new Intent(getApplicationContext(), StartupActivity.class));
		}
		finish();
	}
}
