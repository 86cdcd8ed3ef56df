/*
 * Routes the app at launch and shows no screen of its own. If the device lacks the required SDK or
 * firmware support, it shows a dialog and stops. Otherwise it opens GetAdminActivity when device
 * admin is inactive, LicenseActivity when the licence is not activated, and WebViewMainActivity
 * when both are in place.
 */
package com.torrovia.kiosktabbrowser;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StartupActivity extends Activity {
    private static final String TAG = "ODMStartupActivity";
    Context mContext;
    private AlertDialogManager alert = new AlertDialogManager();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        SuperLockState mSuperLockState =  (SuperLockState) getApplicationContext();
        // The checks run in this order. A failing check shows a dialog, and because finish is
        // reached only in the last branch, this activity stays open under the dialog.
        if (!mSuperLockState.iseSdkSupported()){
            alert.showAlertDialog(StartupActivity.this, "Your device currently not supported",
                    "Please contact www.vendor.example service@vendor.example", false);
        }
        else if (!mSuperLockState.supportedActivation()){
            alert.showAlertDialog(StartupActivity.this, "Your device firmware is too old, please upgrade and try again",
                    "Please contact www.vendor.example service@vendor.example", false);
        }
        else {
            Log.d(TAG, "Getting admin permissions");
            DevicePolicyManager mDPM = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
            // AdminReceiver is the admin component checked here, the same class that receives the
            // enable and disable callbacks.
            ComponentName mDeviceAdmin = new ComponentName(this,AdminReceiver.class);
            if (mDPM.isAdminActive(mDeviceAdmin)) {
                Log.d(TAG, "We have admin");

                // Admin comes before the licence, so the licence screen is reached only once admin
                // is active.
                if (!mSuperLockState.isESDKLicenseActivacted()){
                    Intent i = new Intent(getApplicationContext(),
                            LicenseActivity.class);
                    startActivity(i);

                }
                else{
                    Intent i = new Intent(getApplicationContext(),
                            WebViewMainActivity.class);
                    startActivity(i);
                }
            } else {
                Log.d(TAG, "We need admin");
                Intent intent = new Intent(getApplicationContext(),
                        GetAdminActivity.class);
                startActivity(intent);
            }
            // No UI for this activity. Just finish it.
            finish();
        }
    }
}
