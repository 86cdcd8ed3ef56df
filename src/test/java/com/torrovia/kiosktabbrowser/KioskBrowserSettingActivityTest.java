/*
 * Drives the settings screen under Robolectric and checks its effects through SuperLockState, the
 * application object here, so each test reads the same preferences and kiosk state that the screen
 * writes. Robolectric builds a fresh application for every test, so no saved value carries over
 * between tests.
 */
package com.torrovia.kiosktabbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings screen applies the restrictions and kiosk mode through the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KioskBrowserSettingActivityTest {
    private final SuperLockState state = (SuperLockState) RuntimeEnvironment.getApplication();

    private KioskBrowserSettingActivity startSettings() {
        return Robolectric.buildActivity(KioskBrowserSettingActivity.class).setup().get();
    }

    @Test
    public void restrictionsApplyAndKioskButtonSavesAndToggles() {
        // Set before the screen starts, so the checked box below proves the screen reads the
        // restrictions back when it is created.
        state.disableSystemSettings(true);
        KioskBrowserSettingActivity activity = startSettings();
        assertTrue(((CheckBox) activity.findViewById(R.id.checkboxDisablesetting)).isChecked());
        CheckBox homeKey = activity.findViewById(R.id.checkboxEnableHomekey);
        // After this click the home key is not allowed while the box is checked, so a checked box
        // here means the key is blocked.
        homeKey.performClick();
        assertFalse(state.isHomeKeyAllowed());
        assertTrue(homeKey.isChecked());

        ((EditText) activity.findViewById(R.id.heading)).setText("Lobby");
        Button kiosk = activity.findViewById(R.id.buttonKiosk);
        // The first press saves the heading, enables kiosk mode with the app's own package as
        // home, and relabels the button; the second press exits kiosk mode and restores the label.
        kiosk.performClick();
        assertEquals("Lobby", state.getStringFromSharedPref("heading"));
        assertEquals(state.getPackageName(), KioskMode.getInstance(state).getKioskHomePackage());
        assertEquals("Exit Kiosk Mode", kiosk.getText().toString());
        kiosk.performClick();
        assertFalse(state.isKioskModeActive());
        assertEquals("Enable Browser Kiosk", kiosk.getText().toString());
    }

    @Test
    public void proItemsOfferBuyProAndDemoItemsSayNotEnabled() {
        KioskBrowserSettingActivity activity = startSettings();
        // Tapping the full-screen item opens the about dialog that offers the paid version,
        // instead of changing the setting.
        activity.findViewById(R.id.fullscreen).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.about_title), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks are delivered through a main-looper message, so the looper must run
        // before the started intent exists.
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("kioskbrowserpro"));

        // A null view is accepted, since the toast still appears.
        activity.onClickDemoMode(null);
        assertEquals("Not enabled in demo mode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void screenTimeoutSavesAtOnceTextFieldsOnlyOnBackAndKeepsTyping() {
        KioskBrowserSettingActivity activity = startSettings();
        ((EditText) activity.findViewById(R.id.heading)).setText("Lobby");
        ((EditText) activity.findViewById(R.id.kioskweb)).setText("");
        activity.findViewById(R.id.screen_timeout).performClick();
        // The screen-timeout box is saved on click, while the heading typed above is not saved yet
        // and stays in its field.
        assertTrue(state.getBooleanFromSharedPref("screen_timeout"));
        assertEquals("", state.getStringFromSharedPref("heading"));
        assertEquals("Lobby", ((EditText) activity.findViewById(R.id.heading)).getText().toString());
        activity.onBackPressed();
        assertEquals("Lobby", state.getStringFromSharedPref("heading"));
        // On back, an empty address field is saved as a default address rather than as empty.
        assertEquals("http://www.vendor.example/kioskbroswersettings", state.getStringFromSharedPref("kioskweb"));
    }
}
