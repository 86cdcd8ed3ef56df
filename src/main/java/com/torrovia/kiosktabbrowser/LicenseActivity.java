/*
 * Activates the device-management licence and waits for the outcome. With no internet it only
 * shows an error dialog. Otherwise it registers a receiver for the licence status broadcast, shows
 * a progress dialog, starts a timeout and requests activation. A success confirmed by
 * SuperLockState moves on to StartupActivity and closes this screen. If the timeout passes first,
 * the dialog closes and retry controls appear, which request activation again.
 */
package com.torrovia.kiosktabbrowser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LicenseActivity extends Activity {

    private LicenseActivateReceiver mLicenseActivateReceiver;
    private SuperLockState mSuperLockState;
    private Context mContext;
    ProgressDialog mProgress;
    Button retryButton;
    TextView retryTextView;
    private AlertDialogManager alert = new AlertDialogManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        mContext = this;
        ConnectionDetector cd = new ConnectionDetector(mContext);
        if (!cd.isConnectingToInternet()) {
            alert.showAlertDialog(LicenseActivity.this, "Internet Connection Error",
                    "Please connect to working Internet connection", false);
        } else {
            mContext = this;
            retryButton = findViewById(R.id.button_retry);
            retryTextView = findViewById(R.id.textView_retry);

            retryButton.setVisibility(View.INVISIBLE);
            retryTextView.setVisibility(View.INVISIBLE);
            mLicenseActivateReceiver = new LicenseActivateReceiver();
            // The receiver is registered before activation is requested, so a quick status
            // broadcast is not missed.
            registerReceiver(mLicenseActivateReceiver, new IntentFilter(
                    "edm.intent.action.license.status"));
            mSuperLockState = (SuperLockState) getApplicationContext();
            mProgress = ProgressDialog.show(this, "License Activation", "Checking...", true);
            // The timeout is 15000 ms, that is 15 seconds. It fires even if a status already
            // arrived, and then shows the retry controls.
            timerDelayRemoveDialog(15000, mProgress);
            mSuperLockState.activateLicense();
        }
    }

    @Override
    protected void onStop() {
        try {
            // The receiver exists only when the online branch ran, hence the null check; any
            // exception from unregistering is caught and printed.
            if (mLicenseActivateReceiver != null) {
                unregisterReceiver(mLicenseActivateReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    protected class LicenseActivateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("edm.intent.action.license.status")) {
                String licenseStatus = intent.getStringExtra("edm.intent.extra.license.status");
                // Any status broadcast closes the progress dialog, including a failure, and the
                // retry controls stay hidden until the timer fires.
                mProgress.dismiss();
                // Both the broadcast extra and the state object must report success before moving
                // on.
                if (licenseStatus.equals("success") && mSuperLockState.isESDKLicenseActivacted()) {
                    Intent i = new Intent(getApplicationContext(),
                            StartupActivity.class);
                    mContext.startActivity(i);
                    // Finishing removes this screen, so going back from StartupActivity does not
                    // return here.
                    finish();
                }
            }
        }
    }

    public void onClickRetry(View view) {
        try {
            mSuperLockState.activateLicense();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void timerDelayRemoveDialog(long time, final ProgressDialog d) {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                d.dismiss();
                retryButton.setVisibility(View.VISIBLE);
                retryTextView.setVisibility(View.VISIBLE);
            }
        }, time);
    }
}
