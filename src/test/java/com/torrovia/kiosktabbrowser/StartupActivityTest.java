/*
 * Checks StartupActivity's routing by starting it and reading the one activity it launches, and
 * checks GetAdminActivity's request and reply through Robolectric's result delivery. Admin status
 * is faked on the device-policy shadow, and the manifest is read for the receiver's admin policy
 * declaration.
 */
package com.torrovia.kiosktabbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Routing from the launcher entry, and the device-admin request. */
@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName admin = new ComponentName(app, AdminReceiver.class);

    /**
     * Every route is expected to launch exactly one activity and finish StartupActivity, so this
     * helper asserts that it is finishing and returns the target class name.
     */
    private String startupOpens() {
        Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(startup.isFinishing());
        return shadowOf(startup).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void routesToAdminRequestThenToLicence() {
        assertEquals(GetAdminActivity.class.getName(), startupOpens());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // With the admin active, the next route is the licence screen, since no licence flag is
        // stored in a fresh test.
        shadowOf(dpm).setActiveAdmin(admin);
        assertEquals(LicenseActivity.class.getName(), startupOpens());
    }

    @Test
    public void adminRequestNamesAdminReceiverAndRoutesAgainOnlyWhenGranted() throws Exception {
        // Both outcomes go through the same steps, each on a new activity, so only the started
        // intent differs between them.
        for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
            Activity activity = Robolectric.buildActivity(GetAdminActivity.class).setup().get();
            Intent request = shadowOf(activity).getNextStartedActivity();
            assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
            assertEquals(admin, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
            shadowOf(activity).receiveResult(request, result, null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (result == Activity.RESULT_OK) {
                assertEquals(StartupActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertNull(next);
            }
            assertTrue(activity.isFinishing());
        }
        // getInt gives 0 when the receiver declares no device-admin metadata, so a nonzero value
        // means a policies resource is linked to it in the manifest.
        assertNotEquals(0, app.getPackageManager().getReceiverInfo(admin, PackageManager.GET_META_DATA)
                .metaData.getInt(DeviceAdminReceiver.DEVICE_ADMIN_META_DATA));
    }

    @Test
    public void adminReceiverShowsToastAndDisableWarning() {
        AdminReceiver receiver = new AdminReceiver();
        // The callbacks are called directly with empty intents, with no system broadcast involved.
        receiver.onEnabled(app, new Intent());
        assertEquals("Super Kiosk", ShadowToast.getTextOfLatestToast());
        assertEquals("disable warning", receiver.onDisableRequested(app, new Intent()));
    }
}
