/*
 * Stand-in for the tablet's enterprise SDK: the system restrictions, kept in memory so that what is
 * set reads back. Nothing on the device is restricted.
 */
package android.app.enterprise;

public class RestrictionPolicy {
    private boolean mSettingsChangesAllowed = true;
    private boolean mUsbDebuggingEnabled = true;
    private boolean mSVoiceAllowed = true;

    public void allowSettingsChanges(boolean allow) {
        mSettingsChangesAllowed = allow;
    }

    public boolean isSettingsChangesAllowed() {
        return mSettingsChangesAllowed;
    }

    public void setUsbDebuggingEnabled(boolean enable) {
        mUsbDebuggingEnabled = enable;
    }

    public boolean isUsbDebuggingEnabled() {
        return mUsbDebuggingEnabled;
    }

    public void allowSVoice(boolean allow) {
        mSVoiceAllowed = allow;
    }

    public boolean isSVoiceAllowed() {
        return mSVoiceAllowed;
    }

    /** Nothing in the app restricts factory reset or safe mode, so both stay allowed. */
    public boolean isFactoryResetAllowed() {
        // Always true in this stub, whereas the real policy reports whether an admin has blocked
        // factory reset.
        return true;
    }

    public boolean isSafeModeAllowed() {
        return true;
    }
}
