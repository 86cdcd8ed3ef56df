/*
 * Runs LicenseActivity against the licence manager on the test classpath and counts activation
 * attempts through the broadcasts the application has sent. The success path is played by sending
 * the status broadcast by hand, which reaches the receiver that SuperLockState registers in
 * onCreate.
 */
package com.torrovia.kiosktabbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Licence activation against the stand-in licence server, which always refuses. */
@RunWith(RobolectricTestRunner.class)
public class LicenseActivityTest {
    /**
     * Must equal the SDK's licence-status action, because the receiver's filter uses that
     * constant.
     */
    private static final String ACTION = "edm.intent.action.license.status";
    private final Application app = RuntimeEnvironment.getApplication();

    private long activationRequests() {
        // Each activation attempt shows up as one broadcast with this action, so the count equals
        // the number of requests made so far.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> ACTION.equals(i.getAction())).count();
    }

    @Test
    public void refusalLeavesScreenOpenAndRetryShowsAfter15sAndAsksAgain() {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // The progress dialog is up straight after setup, before any answer arrives.
        assertSame(activity.mProgress, ShadowDialog.getLatestDialog());
        assertEquals(1, activationRequests());
        // Running the looper delivers the refusal, which dismisses the progress dialog but keeps
        // the screen open with retry still hidden.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        assertFalse(activity.mProgress.isShowing());
        assertEquals(View.INVISIBLE, activity.retryButton.getVisibility());

        // Retry becomes visible only after the clock is advanced 15 seconds.
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.retryButton.getVisibility());
        assertEquals(View.VISIBLE, activity.retryTextView.getVisibility());
        activity.retryButton.performClick();
        assertEquals(2, activationRequests());
        assertFalse(((SuperLockState) app).isESDKLicenseActivacted());
    }

    @Test
    public void offlineShowsConnectionErrorAndRequestsNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectionDetector report offline, so no request is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(LicenseActivity.class).setup();
        assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(0, activationRequests());
    }

    @Test
    public void successBroadcastStoresActivationAndReturnsToStartup() {
        LicenseActivity activity = Robolectric.buildActivity(LicenseActivity.class).setup().get();
        // Lets the first refusal be handled before the success arrives, so the success is what the
        // assertions see.
        ShadowLooper.idleMainLooper();
        app.sendBroadcast(new Intent(ACTION).putExtra("edm.intent.extra.license.status", "success"));
        ShadowLooper.idleMainLooper();
        assertTrue(((SuperLockState) app).isESDKLicenseActivacted());
        assertEquals(StartupActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
