/*
 * Stand-in for the tablet's licence server. It always refuses: every activation request is answered
 * with the licence status broadcast carrying a failure.
 */
package android.app.enterprise.license;

import android.content.Context;
import android.content.Intent;

public class EnterpriseLicenseManager {
    public static final String ACTION_LICENSE_STATUS = "edm.intent.action.license.status";
    public static final String EXTRA_LICENSE_STATUS = "edm.intent.extra.license.status";

    private final Context mContext;

    private EnterpriseLicenseManager(Context context) {
        mContext = context;
    }

    public static EnterpriseLicenseManager getInstance(Context context) {
        return new EnterpriseLicenseManager(context.getApplicationContext());
    }

    /**
     * licenseKey is ignored here, whereas the library's manager validates the key before
     * broadcasting the status.
     */
    public void activateLicense(String licenseKey) {
        Intent status = new Intent(ACTION_LICENSE_STATUS);
        status.putExtra(EXTRA_LICENSE_STATUS, "fail");
        mContext.sendBroadcast(status);
    }
}
