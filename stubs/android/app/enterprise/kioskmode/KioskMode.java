/*
 * Stand-in for the tablet's enterprise SDK: kiosk mode with its home package, the hardware keys, the
 * status bar and the task manager, kept in memory for the application so that what is set reads
 * back. Nothing on the device is locked.
 */
package android.app.enterprise.kioskmode;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class KioskMode {
    private static KioskMode sInstance;

    private final Context mContext;
    private final Set<Integer> mBlockedKeys = new HashSet<Integer>();
    private String mKioskHomePackage;
    private boolean mStatusBarHidden;
    private boolean mTaskManagerAllowed = true;

    private KioskMode(Context context) {
        mContext = context;
    }

    public static synchronized KioskMode getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new KioskMode(application);
        }
        return sInstance;
    }

    /**
     * This stub only records the package, unlike the real SDK, which makes that package the
     * device's home screen and locks the device to it.
     */
    public void enableKioskMode(String homePackage) {
        mKioskHomePackage = homePackage;
    }

    public void disableKioskMode() {
        mKioskHomePackage = null;
    }

    public boolean isKioskModeEnabled() {
        return mKioskHomePackage != null;
    }

    public String getKioskHomePackage() {
        return mKioskHomePackage;
    }

    public void allowHardwareKey(int keyCode, boolean allow) {
        if (allow) {
            mBlockedKeys.remove(keyCode);
        } else {
            mBlockedKeys.add(keyCode);
        }
    }

    public boolean isHardwareKeyAllowed(int keyCode) {
        return !mBlockedKeys.contains(keyCode);
    }

    public void hideStatusBar(boolean hide) {
        mStatusBarHidden = hide;
    }

    public boolean isStatusBarHidden() {
        return mStatusBarHidden;
    }

    public void allowTaskManager(boolean allow) {
        mTaskManagerAllowed = allow;
    }

    public boolean isTaskManagerAllowed() {
        return mTaskManagerAllowed;
    }
}
