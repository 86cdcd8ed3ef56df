/*
 * Builds the enterprise manager once on first use, reaches the restriction policy through it, and
 * fetches kiosk mode through its own getInstance on every call, so every answer comes from the SDK
 * at the moment it is asked. Licence activation is split across two paths: activateLicense only
 * sends the request, and the receiver set up in onCreate turns a later success broadcast into the
 * stored flag that isESDKLicenseActivacted reads. Only iseSdkSupported survives a device without
 * the SDK classes, so it has to be asked before anything else touches the SDK.
 */
package com.torrovia.kiosktabbrowser;

import android.app.Application;
import android.app.enterprise.EnterpriseDeviceManager;
import android.app.enterprise.RestrictionPolicy;
import android.app.enterprise.kioskmode.KioskMode;
import android.app.enterprise.license.EnterpriseLicenseManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.view.KeyEvent;

/**
 * The application object. It keeps the saved settings in OspPrefs and applies kiosk mode and the
 * restrictions through the tablet's enterprise SDK, whose state the screens read back.
 */
public class SuperLockState extends Application {
	/** The vendor's licence key is not part of this source, so none is handed on. */
	private static final String LICENSE_KEY = "";

	private EnterpriseDeviceManager mEnterpriseDeviceManager;
	private int mKioskType;
	private String mHomeAppName;

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered before any screen's receiver, so the activation is stored before they read it.
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the exact status "success" is stored. Any other status, or a missing extra
				// (equals on null gives false), leaves the flag alone, so a refusal never clears
				// an earlier activation.
				if ("success".equals(intent.getStringExtra(EnterpriseLicenseManager.EXTRA_LICENSE_STATUS))) {
					CommonUtility.saveBooleanInSP(CommonUtility.OSPLICENSE, true, context);
				}
			}
		}, new IntentFilter(EnterpriseLicenseManager.ACTION_LICENSE_STATUS));
	}

	/**
	 * Built lazily and then kept, so all restriction calls go through one manager and the one
	 * restriction policy that manager hands out.
	 */
	private EnterpriseDeviceManager getEnterpriseDeviceManager() {
		if (mEnterpriseDeviceManager == null) {
			mEnterpriseDeviceManager = new EnterpriseDeviceManager(this);
		}
		return mEnterpriseDeviceManager;
	}

	private RestrictionPolicy getRestrictionPolicy() {
		return getEnterpriseDeviceManager().getRestrictionPolicy();
	}

	/**
	 * Fetched on every call rather than cached; getInstance decides whether the same object comes
	 * back.
	 */
	private KioskMode getKioskMode() {
		return KioskMode.getInstance(this);
	}

	private SharedPreferences getPreferences() {
		return getSharedPreferences(CommonUtility.OSPPREFERENCES, Context.MODE_PRIVATE);
	}

	/** True when the tablet's enterprise SDK is there and answers with its version. */
	public boolean iseSdkSupported() {
		// On a device without the SDK, touching EnterpriseDeviceManager throws
		// NoClassDefFoundError. That is an Error, not an Exception, so it needs this explicit
		// catch to turn into false.
		try {
			return getEnterpriseDeviceManager().getEnterpriseSdkVer() > 0;
		} catch (NoClassDefFoundError e) {
			return false;
		}
	}

	public boolean supportedActivation() {
		// Compares the reported SDK version with the first version that supports licence
		// activation; for example, 5 against 2 gives true. It has no catch, so call it only after
		// iseSdkSupported has returned true.
		return getEnterpriseDeviceManager().getEnterpriseSdkVer() >= EnterpriseDeviceManager.LICENSE_ACTIVATION_VERSION;
	}

	/** The answer comes as the licence status broadcast; onCreate's receiver stores a success. */
	public void activateLicense() {
		EnterpriseLicenseManager.getInstance(this).activateLicense(LICENSE_KEY);
	}

	/**
	 * False until a success broadcast has arrived and been stored by the receiver from onCreate.
	 */
	public boolean isESDKLicenseActivacted() {
		return getBooleanFromSharedPref(CommonUtility.OSPLICENSE);
	}

	public String getStringFromSharedPref(String key) {
		// A key that was never set reads as an empty string rather than null, so callers can
		// compare the result without a null check.
		return getPreferences().getString(key, "");
	}

	public boolean getBooleanFromSharedPref(String key) {
		return getPreferences().getBoolean(key, false);
	}

	public void saveStringToSharedPref(String key, String value) {
		// commit writes synchronously, so the value is on disk before this method returns.
		getPreferences().edit().putString(key, value).commit();
	}

	public void saveBooleanToSharedPref(String key, boolean value) {
		CommonUtility.saveBooleanInSP(key, value, this);
	}

	public String getKioskPin() {
		// Returns the PIN as stored, or an empty string when none was ever saved.
		return getStringFromSharedPref(CommonUtility.KIOSKPIN);
	}

	public void enableKioskMode(String homePackage) {
		getKioskMode().enableKioskMode(homePackage);
	}

	public void exitKioskMode() {
		getKioskMode().disableKioskMode();
	}

	/**
	 * Reads the SDK's state each time, so it reflects enableKioskMode and exitKioskMode calls made
	 * from anywhere, not a flag kept here.
	 */
	public boolean isKioskModeActive() {
		return getKioskMode().isKioskModeEnabled();
	}

	public void setKioskType(int kioskType) {
		mKioskType = kioskType;
	}

	public void setHomeAppName(String homeAppName) {
		mHomeAppName = homeAppName;
	}

	public void hideStatusBar(boolean hide) {
		getKioskMode().hideStatusBar(hide);
	}

	public boolean isStatusBarHidden() {
		return getKioskMode().isStatusBarHidden();
	}

	public void allowHomeKey(boolean allow) {
		getKioskMode().allowHardwareKey(KeyEvent.KEYCODE_HOME, allow);
	}

	public boolean isHomeKeyAllowed() {
		return getKioskMode().isHardwareKeyAllowed(KeyEvent.KEYCODE_HOME);
	}

	public void allowVolumeUpDownKey(boolean allow) {
		// Both keys are switched together, and isVolumeUpDownKeyAllowed answers true only while
		// both are allowed.
		getKioskMode().allowHardwareKey(KeyEvent.KEYCODE_VOLUME_UP, allow);
		getKioskMode().allowHardwareKey(KeyEvent.KEYCODE_VOLUME_DOWN, allow);
	}

	public boolean isVolumeUpDownKeyAllowed() {
		return getKioskMode().isHardwareKeyAllowed(KeyEvent.KEYCODE_VOLUME_UP)
				&& getKioskMode().isHardwareKeyAllowed(KeyEvent.KEYCODE_VOLUME_DOWN);
	}

	public void allowBackKey(boolean allow) {
		getKioskMode().allowHardwareKey(KeyEvent.KEYCODE_BACK, allow);
	}

	public boolean isBackKeyAllowed() {
		return getKioskMode().isHardwareKeyAllowed(KeyEvent.KEYCODE_BACK);
	}

	public void allowPowerKey(boolean allow) {
		getKioskMode().allowHardwareKey(KeyEvent.KEYCODE_POWER, allow);
	}

	public void disableRecent(boolean disable) {
		// The argument is inverted: disableRecent(true) becomes allowTaskManager(false).
		getKioskMode().allowTaskManager(!disable);
	}

	public boolean isTaskManagerAllowed() {
		return getKioskMode().isTaskManagerAllowed();
	}

	public void disableUSBDebugging(boolean disable) {
		// Inverted like disableRecent, so passing true switches USB debugging off.
		getRestrictionPolicy().setUsbDebuggingEnabled(!disable);
	}

	public boolean isUsbDebuggingEnabled() {
		return getRestrictionPolicy().isUsbDebuggingEnabled();
	}

	public void disableSystemSettings(boolean disable) {
		getRestrictionPolicy().allowSettingsChanges(!disable);
	}

	public boolean isSettingsChangesAllowed() {
		return getRestrictionPolicy().isSettingsChangesAllowed();
	}

	public void disableSVoice(boolean disable) {
		getRestrictionPolicy().allowSVoice(!disable);
	}

	public boolean isSVoiceAllowed() {
		return getRestrictionPolicy().isSVoiceAllowed();
	}

	/**
	 * Read-only: nothing here ever sets factory reset or safe mode; both are only reported.
	 */
	public boolean isFactoryResetAllowed() {
		return getRestrictionPolicy().isFactoryResetAllowed();
	}

	public boolean isSafeModeAllowed() {
		return getRestrictionPolicy().isSafeModeAllowed();
	}
}
