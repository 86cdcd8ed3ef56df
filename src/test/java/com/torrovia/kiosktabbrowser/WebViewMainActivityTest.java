/*
 * Exercises WebViewMainActivity through Robolectric's WebView shadow, which records loaded
 * addresses and back calls instead of rendering pages. Settings are seeded through SuperLockState
 * before each start, because the browser reads them when it is created. The idle-timer tests use
 * real threads and wall-clock sleeps, so they poll against deadlines and count live threads rather
 * than waiting on callbacks.
 */
package com.torrovia.kiosktabbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The kiosk browser, started directly as the licence stand-in never activates, and the saved settings it reads. */
@RunWith(RobolectricTestRunner.class)
public class WebViewMainActivityTest {
    private final SuperLockState state = (SuperLockState) RuntimeEnvironment.getApplication();

    private WebViewMainActivity startBrowser() {
        // Each call builds a new activity, so settings saved after one start take effect only in
        // the next one.
        return Robolectric.buildActivity(WebViewMainActivity.class).setup().get();
    }

    private WebView webView(WebViewMainActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    @Test
    public void loadsHomePageAndAppliesSavedSettings() {
        WebViewMainActivity activity = startBrowser();
        WebView web = webView(activity);
        // With nothing saved, the browser still loads a default settings address rather than an
        // empty one.
        assertEquals("http://kiosk-settings.example/kioskbroswersettings", shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.getActionBar().isShowing());
        // Progress is driven by hand through the chrome client: below 100 the title reads
        // Loading..., and at 100 it changes to the saved heading, or to the app name when no
        // heading is saved.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals("Loading...", activity.getTitle().toString());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Kiosk Browser", activity.getTitle().toString());

        state.saveStringToSharedPref("kioskweb", "http://home.example/");
        state.saveStringToSharedPref("heading", "Lobby");
        state.saveBooleanToSharedPref("fullscreen", true);
        state.saveBooleanToSharedPref("screen_timeout", true);
        activity = startBrowser();
        web = webView(activity);
        assertEquals("http://home.example/", shadowOf(web).getLastLoadedUrl());
        // A saved full-screen setting hides the action bar, and a saved screen timeout sets the
        // keep-screen-on window flag.
        assertFalse(activity.getActionBar().isShowing());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Lobby", activity.getTitle().toString());
    }

    @Test
    public void linksMustMatchWhitelistAndMissBlacklist() {
        // Entries are separated by commas, with spaces after the commas.
        state.saveStringToSharedPref("whitelist", "good.example, other.example");
        state.saveStringToSharedPref("blacklist", "good.example/private");
        WebView web = webView(startBrowser());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // True means the load is blocked; this host matches no whitelist entry.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://bad.example/"));
        // Still blocked even though an allowed name appears in the query, so the whitelist is not
        // matched against the whole address string.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://bad.example/?next=good.example"));
        // A subdomain of an allowed host passes.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.good.example/page"));
        // The host is allowed, but the address starts with the blacklist entry, so it is blocked.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://good.example/private/page"));
        assertFalse(client.shouldOverrideUrlLoading(web, "http://other.example/page"));
    }

    @Test
    public void menuHomeLoadsHomePageAndMenuAndKeyBackGoBack() {
        state.saveStringToSharedPref("kioskweb", "http://home.example/");
        WebViewMainActivity activity = startBrowser();
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        web.loadUrl("http://home.example/a");
        shadowOf(activity).clickMenuItem(R.id.menu_home);
        assertEquals("http://home.example/", shadow.getLastLoadedUrl());

        // Three history entries make going back possible, so both back paths below reach goBack.
        shadow.pushEntryToHistory("http://home.example/a");
        shadow.pushEntryToHistory("http://home.example/b");
        shadow.pushEntryToHistory("http://home.example/c");
        shadowOf(activity).clickMenuItem(R.id.menu_back);
        assertEquals(1, shadow.getGoBackInvocations());
        // The key press is consumed (onKeyDown returns true) and counts as a second goBack.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadow.getGoBackInvocations());
    }

    @Test
    public void eachIdlePeriodAfterUseResetsToHomePage() throws InterruptedException {
        state.saveStringToSharedPref("kioskweb", "http://home.example/");
        WebViewMainActivity activity = startBrowser();
        WebView web = webView(activity);
        // Built directly with an argument of 1 rather than through the activity's lifecycle, so
        // the test controls when the thread starts and stops.
        WebViewMainActivity.InactivityThread timer = activity.new InactivityThread(1);
        timer.start();
        // Two periods prove that the timer rearms after a reset instead of firing only once.
        for (int period = 0; period < 2; period++) {
            web.loadUrl("http://home.example/away");
            Thread.sleep(500);
            timer.reset();
            long deadline = System.currentTimeMillis() + 20000;
            // The main looper is idled on each poll so that work queued for the UI thread runs;
            // the 20-second deadline keeps a failure from hanging the test.
            while (!"http://home.example/".equals(shadowOf(web).getLastLoadedUrl()) && System.currentTimeMillis() < deadline) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("http://home.example/", shadowOf(web).getLastLoadedUrl());
        }
        // Stops the thread so it does not outlive the test.
        timer.forceInterrupt();
    }

    @Test
    public void oneInactivityThreadRunsAcrossResumesAndStopsAtDestroy() throws InterruptedException {
        int before = inactivityThreads();
        ActivityController<WebViewMainActivity> browser = Robolectric.buildActivity(WebViewMainActivity.class).setup();
        // A pause followed by a resume must not start a second thread.
        browser.pause().resume();
        // Compared with the earlier count because threads from other tests may still be alive.
        assertEquals(before + 1, inactivityThreads());
        browser.pause().stop().destroy();
        assertEquals(before, inactivityThreads());
    }

    private static int inactivityThreads() throws InterruptedException {
        // Gives threads time to start or exit before they are counted.
        Thread.sleep(300);
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof WebViewMainActivity.InactivityThread) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void unsetSettingsReadEmptyAndWhatSettingsScreenSavesBrowserLoads() {
        assertEquals("", state.getStringFromSharedPref("kioskweb"));
        assertFalse(state.getBooleanFromSharedPref("fullscreen"));
        KioskBrowserSettingActivity settings = Robolectric.buildActivity(KioskBrowserSettingActivity.class).setup().get();
        ((EditText) settings.findViewById(R.id.kioskweb)).setText("http://saved.example/");
        settings.onBackPressed();
        // The address the settings screen saves on back is the one the next browser loads.
        assertEquals("http://saved.example/", shadowOf(webView(startBrowser())).getLastLoadedUrl());
    }
}
