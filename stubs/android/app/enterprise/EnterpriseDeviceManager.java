/*
 * Stand-in for the tablet's enterprise SDK, which is not to be had outside the tablet. It reports an
 * SDK version and hands out the restriction policy; it controls no device.
 */
package android.app.enterprise;

import android.content.Context;

public class EnterpriseDeviceManager {
    /** The first SDK version whose licence manager activates licences. */
    public static final int LICENSE_ACTIVATION_VERSION = 2;
    /** The version that this stand-in reports. */
    private static final int SDK_VERSION = 5;

    private final RestrictionPolicy mRestrictionPolicy = new RestrictionPolicy();

    public EnterpriseDeviceManager(Context context) {
    }

    /**
     * Always 5 in this stub, unlike the real manager, which reports the device's own SDK version.
     */
    public int getEnterpriseSdkVer() {
        return SDK_VERSION;
    }

    public RestrictionPolicy getRestrictionPolicy() {
        return mRestrictionPolicy;
    }
}
