/*
 * Everything runs in one Robolectric test, so both startups share the device-policy shadow and the
 * record of the latest dialog. startAndPrint is the single step: it returns the intent each
 * startup launched, and start uses that intent to decide whether to play the admin grant.
 */
package com.torrovia.kiosktabbrowser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start: Robolectric does the host's part. Run it with `mvn -q test -Dtest=KioskStart`; it asserts
 * nothing. It starts StartupActivity and prints where it goes; from GetAdminActivity it grants the
 * admin rights as the system's screen would and prints where StartupActivity goes then.
 */
@RunWith(RobolectricTestRunner.class)
public class KioskStart {
    @Test
    public void start() {
        Intent next = startAndPrint(null);
        // getComponent assumes an explicit intent. The class-name check selects the admin branch;
        // any other target, or none at all, ends the trace.
        if (next != null && GetAdminActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity admin = Robolectric.buildActivity(GetAdminActivity.class, next).setup().get();
            Context app = RuntimeEnvironment.getApplication();
            DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // Marked active before the result is delivered, because the restarted StartupActivity
            // checks admin status and would otherwise route back to GetAdminActivity.
            shadowOf(dpm).setActiveAdmin(new ComponentName(app, AdminReceiver.class));
            // The consent request that GetAdminActivity started in onCreate, needed so the result
            // can be addressed to it.
            Intent request = shadowOf(admin).getNextStartedActivity();
            System.out.println("Device admin granted");
            shadowOf(admin).receiveResult(request, Activity.RESULT_OK, null);
            startAndPrint(shadowOf(admin).getNextStartedActivity());
        }
    }

    private Intent startAndPrint(Intent intent) {
        Activity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
        // getNextStartedActivity removes the intent it returns, so it is read once here and handed
        // back to the caller.
        Intent next = shadowOf(startup).getNextStartedActivity();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        if (next != null) {
            System.out.println("StartupActivity opens " + next.getComponent().getShortClassName());
        } else if (alert != null) {
            System.out.println("StartupActivity shows the alert: " + shadowOf(alert).getTitle());
        }
        return next;
    }
}
