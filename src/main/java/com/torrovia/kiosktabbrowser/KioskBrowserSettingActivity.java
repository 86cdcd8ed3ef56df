/*
 * Each checkbox handler turns the box's checked state into one SuperLockState call and then
 * refreshes. Several boxes mean "block", so the handler inverts the value before an allow call,
 * and updateUIStatus inverts it again when reading. The text fields and two checkboxes are written
 * to shared preferences by saveSettings, which runs on back press and when kiosk mode is toggled.
 * Several controls only open a dialog pointing to the paid version.
 */
package com.torrovia.kiosktabbrowser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.enterprise.kioskmode.KioskMode;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

/**
 * Settings screen. Each click pushes the change to the shared SuperLockState application object,
 * then updateUIStatus reloads every control from it, so the UI shows the applied state rather than
 * the raw click. Text fields are read from it only the first time.
 */
public class KioskBrowserSettingActivity extends Activity {

    private static final String TAG = "KioskBrowser";
    /**
     * These request codes tell results apart in onActivityResult, so each must stay distinct.
     */
    private static final int FIND_PACKAGE_REQUEST = 10;
    private static final int FIND_HOME_REQUEST = 11;
    private static final int FIND_APP_SHORTCUT_REQUEST = 12;
    private static final int FIND_SEALED_PACKAGE_REQUEST = 13;
    SuperLockState mSuperLockState = null;
    Context mContext;
    public AlertDialog.Builder myAlertDialog;
    private String ospPin;
    /**
     * Set by the first updateUIStatus call and never reset, so the text fields are filled once per
     * activity instance.
     */
    private boolean textFieldsLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kiosk_browser_settings);
        mContext = this;
        // The application object must be a SuperLockState; otherwise this cast throws
        // ClassCastException.
        mSuperLockState = (SuperLockState) getApplicationContext();
        ospPin = mSuperLockState.getKioskPin();
        // onResume calls updateUIStatus again right after this, so a fresh start refreshes twice;
        // only the first refresh fills the text fields.
        updateUIStatus();

    }

    /**
     * Only RESULT_OK results are handled. The shortcut request enables kiosk mode with the
     * launcher package as home and sets kiosk type 1. A SecurityException is only logged, and the
     * UI is left as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode) {
            if (requestCode == FIND_PACKAGE_REQUEST && data != null) {
                String packageName = data.getStringExtra("PackageName");
                if (packageName != null && packageName.length() > 0) {
                }
            }
            if (requestCode == FIND_SEALED_PACKAGE_REQUEST && data != null) {
                String packageName = data.getStringExtra("PackageName");
                if (packageName != null && packageName.length() > 0) {
                    updateUIStatus();
                }
            }
            if (requestCode == FIND_APP_SHORTCUT_REQUEST) {
                KioskMode.getInstance(this);
                try {
                	String homePackage = "com.torrovia.superlocklauncher";
                    mSuperLockState.enableKioskMode(homePackage);
                    mSuperLockState.setKioskType(1);
                    updateUIStatus();
                } catch (SecurityException se) {
                    Log.e(TAG, "Security Exception : " + se);
                }

            }

        }
    }

    /**
     * Finds the display's natural orientation by comparing rotation with the current
     * configuration. For example, rotation 90 with a portrait configuration means the
     * sideways-held device shows portrait, so it returns landscape; rotation 0 with portrait
     * returns portrait.
     */
    private int getDeviceDefaultOrientation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        Configuration config = getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                config.orientation == Configuration.ORIENTATION_LANDSCAPE) ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Here a checked box means hide, so the value is passed through without inversion.
     */
    public void onClickEnableDisableStatusBar(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.hideStatusBar(enabled);
        updateUIStatus();
    }

    /**
     * A checked box means the home key is blocked, so the value is negated before allowHomeKey.
     */
    public void onClickEnableDisableHomeKey(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.allowHomeKey(!enabled);
        updateUIStatus();
    }

    public void onClickEnableDisableVolUpDown(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.allowVolumeUpDownKey(!enabled);
        updateUIStatus();
    }

    public void onClickEnableBackButton(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.allowBackKey(!enabled);
        updateUIStatus();
    }

    /**
     * Checked means debugging is disabled; updateUIStatus shows the box checked whenever
     * isUsbDebuggingEnabled is false.
     */
    public void onClickEnableUSBdebugging(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.disableUSBDebugging(enabled);
        updateUIStatus();
    }
    /**
     * No state changes here. The box keeps its toggled look until the next refresh reloads it from
     * isSafeModeAllowed.
     */
    public void onClickDisableSafeMode(View v){
        displayBuyProforPro();

    }
    public void onClickDisablePowerButton(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.allowPowerKey(!enabled);
        updateUIStatus();
    }

    /**
     * Like safe mode, this leaves the box toggled until the next refresh resets it from
     * isFactoryResetAllowed.
     */
    public void onClickDisableFactoryReset(View v) {
        displayBuyProforPro();

    }



    /**
     * Checked passes straight through as "disable"; the refresh shows it as not
     * isSettingsChangesAllowed.
     */
    public void onClickDisableSettings(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.disableSystemSettings(enabled);
        updateUIStatus();
    }

    public void onClickDisableSVoice(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.disableSVoice(enabled);
        updateUIStatus();
    }

    public void onClickDisableRecent(View v) {
        boolean enabled = ((CheckBox) v).isChecked();
        mSuperLockState.disableRecent(enabled);
        updateUIStatus();
    }

    /**
     * Reloads all controls from current state, the text fields only on the first call. It also
     * requests licence activation whenever none is active, so every refresh (create, resume, each
     * click) may request it again.
     */
    public void updateUIStatus() {

        if (!mSuperLockState.isESDKLicenseActivacted()) {
            mSuperLockState.activateLicense();
        }
        // Every read below except the status bar is negated, to match the negation in the matching
        // click handler.
        CheckBox checkbox = findViewById(R.id.checkboxEnableStatusbar);
        checkbox.setChecked(mSuperLockState.isStatusBarHidden());
        checkbox = findViewById(R.id.checkboxEnableHomekey);
        checkbox.setChecked(!mSuperLockState.isHomeKeyAllowed());
        checkbox = findViewById(R.id.checkboxEnableDisableVolUpDown);
        checkbox.setChecked(!mSuperLockState.isVolumeUpDownKeyAllowed());
        checkbox = findViewById(R.id.checkboxEnableBackButton);
        checkbox.setChecked(!mSuperLockState.isBackKeyAllowed());
        checkbox = findViewById(R.id.checkboxEnableDisableUSBdebugging);
        checkbox.setChecked(!mSuperLockState.isUsbDebuggingEnabled());
        checkbox = findViewById(R.id.checkboxFactoryReset);
        checkbox.setChecked(!mSuperLockState.isFactoryResetAllowed());
        checkbox = findViewById(R.id.checkboxDisablesetting);
        checkbox.setChecked(!mSuperLockState.isSettingsChangesAllowed());
        checkbox = findViewById(R.id.checkboxSVoice);
        checkbox.setChecked(!mSuperLockState.isSVoiceAllowed());
        checkbox = findViewById(R.id.checkboxDisableRecent);
        checkbox.setChecked(!mSuperLockState.isTaskManagerAllowed());
        checkbox = findViewById(R.id.checkboxDisableSafeMode);
        checkbox.setChecked(!mSuperLockState.isSafeModeAllowed());

        // Text fields are loaded once, so unsaved typing survives the refresh after each click
        if (!textFieldsLoaded) {
            textFieldsLoaded = true;
            //Home screen
            EditText edt = findViewById(R.id.kioskweb);
            String kioskwebPref = mSuperLockState.getStringFromSharedPref("kioskweb");
            // An empty stored address shows the default start page. The other fields show exactly
            // what is stored.
            if (kioskwebPref.isEmpty()){
                edt.setText("http://www.vendor.example/");
            }
            else {
                edt.setText(kioskwebPref);
            }

            edt = findViewById(R.id.heading);
            edt.setText(mSuperLockState.getStringFromSharedPref("heading"));
            edt = findViewById(R.id.iconpath);
            edt.setText(mSuperLockState.getStringFromSharedPref("iconpath"));
            edt = findViewById(R.id.blacklist);
            edt.setText(mSuperLockState.getStringFromSharedPref("blacklist"));

            edt = findViewById(R.id.whitelist);
            edt.setText(mSuperLockState.getStringFromSharedPref("whitelist"));
            edt = findViewById(R.id.inactivitytimout);
            edt.setText(mSuperLockState.getStringFromSharedPref("inactivitytimout"));
        }


        // These two boxes reload on every refresh, unlike the text fields. A fullscreen click,
        // which saves nothing, is therefore reverted to the stored value by the next refresh.
        checkbox = findViewById(R.id.screen_timeout);
        checkbox.setChecked(mSuperLockState.getBooleanFromSharedPref("screen_timeout"));
        checkbox = findViewById(R.id.fullscreen);
        checkbox.setChecked(mSuperLockState.getBooleanFromSharedPref("fullscreen"));

        LocationManager loc = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        loc.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Button btn = findViewById(R.id.buttonKiosk);
        // The label follows the kiosk state. Only the inactive branch sets the text colour, so
        // that colour stays when the label later changes to Exit.
        if (mSuperLockState.isKioskModeActive()) {
            btn.setText("Exit Kiosk Mode");
        } else {
            btn = findViewById(R.id.buttonKiosk);
            btn.setTextColor(Color.parseColor("#0095b6"));
            btn.setText("Enable Browser Kiosk");
        }

    }

    public void onClickRadioSingleApp(View view) {
        Toast.makeText(this, "Not enabled in demo mode", Toast.LENGTH_LONG).show();
        return;
    }

    /**
     * Settings are saved first, so the stored address and flags are current when kiosk mode starts
     * with this app as home, or when it exits.
     */
    public void onClickButtonEnableDisable(View view) {
        saveSettings();
        if (mSuperLockState.isKioskModeActive()) {
            mSuperLockState.exitKioskMode();
        } else {
            mSuperLockState.enableKioskMode(getApplicationContext().getPackageName());
        }
        updateUIStatus();

    }

    /**
     * Only stores the home app name; no refresh follows, so the controls are not reloaded.
     */
    public void onClickRadioMultiApp(View view) {
        mSuperLockState.setHomeAppName("com.torrovia.superlocklauncher");
    }

    public void onClickRadioBrowser(View view) {


        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Title");
        alert.setMessage("Message");

        final EditText input = new EditText(this);
        input.setText("http://www.vendor.example/");
        alert.setView(input);

    }
    public void onClickDemoMode(View v){
        Toast.makeText(this, "Not enabled in demo mode", Toast.LENGTH_LONG).show();
        return;
    }

    /**
     * Applies one enabled state to every child of the group; for example, false greys out all its
     * buttons.
     */
    private void setRadioGroupButtonStatus(RadioGroup radiogroup, boolean status) {
        for (int i = 0; i < radiogroup.getChildCount(); i++)
            radiogroup.getChildAt(i).setEnabled(status);
    }


    /**
     * Returns the installed app's label, or "???" when the package is not found, because
     * NameNotFoundException is caught and leaves applicationInfo null.
     */
    private String getAppNameFromPackage(String packagename) {
        PackageManager packageManager = getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(packagename, 0);
        } catch (final PackageManager.NameNotFoundException e) {

        }
        return (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "???");
    }


    @Override
    protected void onResume() {
        super.onResume();
        updateUIStatus();
        mSuperLockState.isESDKLicenseActivacted();
    }

    @Override
    public void onBackPressed() {
        // Saving before super.onBackPressed stores the fields while the views still hold the typed
        // values.
        saveSettings();
        super.onBackPressed();

    }
    /**
     * Writes under the same keys updateUIStatus reads. An empty address is replaced by a settings
     * page address, which differs from the default updateUIStatus shows. The other fields are
     * stored even when empty.
     */
    public void saveSettings(){

        //Home screen
        EditText edt = findViewById(R.id.kioskweb);
        String value = edt.getText().toString();
        if (value.isEmpty()){
         value = "http://www.vendor.example/kioskbroswersettings";
        }
        mSuperLockState.saveStringToSharedPref("kioskweb",value);
        edt = findViewById(R.id.heading);
        value = edt.getText().toString();
         mSuperLockState.saveStringToSharedPref("heading",value);
        edt = findViewById(R.id.iconpath);
        value = edt.getText().toString();
        mSuperLockState.saveStringToSharedPref("iconpath",value);
        edt = findViewById(R.id.blacklist);
        value = edt.getText().toString();
        mSuperLockState.saveStringToSharedPref("blacklist",value);

        edt = findViewById(R.id.whitelist);
        value = edt.getText().toString();
        mSuperLockState.saveStringToSharedPref("whitelist",value);
        edt = findViewById(R.id.inactivitytimout);
        value = edt.getText().toString();
        mSuperLockState.saveStringToSharedPref("inactivitytimout",value);

        CheckBox chk = findViewById(R.id.screen_timeout);
        boolean checked = chk.isChecked();
        mSuperLockState.saveBooleanToSharedPref("screen_timeout",checked);
        chk = findViewById(R.id.fullscreen);
        checked = chk.isChecked();
        mSuperLockState.saveBooleanToSharedPref("fullscreen",checked);
    }

    public void onClickFullScreen(View view) {
        displayBuyProforPro();
    }

    /**
     * Screen timeout is stored at once, unlike the text fields, which wait for saveSettings. The
     * refresh then reads back the value just saved.
     */
    public void onClickScreenOut(View view) {
        boolean enable = ((CheckBox) view).isChecked();
            mSuperLockState.saveBooleanToSharedPref("screen_timeout", enable);
        updateUIStatus();
    }

    public void onClickChangePassword(View view) {
        displayBuyProforPro();
       }
    /**
     * The dialog cannot be cancelled, so the only way out is one of its two buttons. Each button
     * opens a web page with ACTION_VIEW and then closes the dialog.
     */
    private void displayBuyProforPro(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.about_title));
        builder.setMessage(getString(R.string.contact_buy_desc));
        builder.setPositiveButton("Buy Pro version", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.torrovia.kioskbrowserpro&hl=en_GB"));
                startActivity(browserIntent);
                dialog.cancel();
            }
        });
        builder.setNegativeButton("More Details!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/kioskbrowser/"));
                startActivity(browserIntent);
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();

    }

    public void OnClickChangeHeading(View view) {
        displayBuyProforPro();
    }
}
