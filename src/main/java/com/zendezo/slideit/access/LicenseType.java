/*
 * Works out a license type number from the license stored on the device, and turns type numbers
 * into display names.
 */
package com.zendezo.slideit.access;

import android.content.Context;

public final class LicenseType {
    /**
     * Returns 2 when no license exists, or when the check reports status 8 or 9. It returns 4 for
     * status 7 or 10. Every other outcome, including a failed load or any exception, gives 0.
     */
    public static int detectLicenseType(Context context) {
        try {
            if (!License.exists(context)) {
                return 2;
            }
            License licenseObj = License.load(context, true);
            if (licenseObj == null) {
                return 0;
            }
            int statusCode = licenseObj.check(context);
            if (statusCode == 8 || statusCode == 9) {
                return 2;
            }
            if (statusCode == 7 || statusCode == 10) {
                return 4;
            }
            return 0;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String licenseTypeName(Context context, int licenseType) {
        int currentType = licenseType;
        // Zero or negative means unknown, so the type is detected instead. For example, passing 0
        // on a device with no license detects 2, which gives "SharewareTrial".
        if (licenseType <= 0) {
            currentType = detectLicenseType(context);
        }
        if (currentType == 1) {
            return "Demo";
        }
        if (currentType == 2) {
            return "SharewareTrial";
        }
        if (currentType == 3) {
            return "Full";
        }
        if (currentType == 4) {
            return "SharewareActivate";
        }
        if (currentType == 5) {
            return "TrialAppstore";
        }
        if (currentType == 6) {
            return "LogiaDemo";
        }
        if (currentType == 7) {
            return "LogiaFull";
        }
        if (currentType == 8) {
            return "FullAppstore";
        }
        if (currentType == 9) {
            return "FullIMEI";
        }
        // Used for detected type 0 and for any number outside 1 to 9.
        return "";
    }
}
