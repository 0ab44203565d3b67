/*
 * Process-wide gatekeeper for trial and license access. getInstance keeps a single instance and
 * replaces it when the last check began more than two minutes ago. startCheck hands the work to an
 * ActivationManager that holds this object. The license callbacks later set allowed, license and
 * errorCode here and clear the static inProgress flag. checkAccess decides from checkStarted,
 * idle, the keyguard and the time since lastChecked whether access is granted and whether to show
 * an alert. The alert popup is built from errorCode through ErrorInfo. Static helpers also store
 * and read one system setting and change how often the alert repeats.
 */
package com.zendezo.slideit.access;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.R;
import com.zendezo.slideit.text.Base64;

public final class TrialManager {
    private static TrialManager instance = null;
    /**
     * Minimum time between trial alerts in checkAccess. It starts at two days (172,800,000 ms) and
     * is changed by updateCheckInterval.
     */
    private static long checkInterval = 172800000;
    /**
     * Static and shared with the license callbacks, which clear it. While it is true, startCheck
     * does nothing and release keeps the current instance.
     */
    public static boolean inProgress = false;
    /**
     * Time of the last startCheck. The constructor resets it to 0.
     */
    private static long lastStartTime = 0;
    private LicenseManager checker = null;
    private SharewareActivator host = null;
    public com.android.vending.licensing.v license = null;
    private ActivationManager licenseTask = null;
    private long lastChecked = 0;
    private boolean requestPending = false;
    public boolean checkStarted = false;
    public boolean idle = true;
    public int errorCode = 0;
    public boolean allowed = true;
    private KeyguardManager keyguardManager = null;
    private Context context = null;

    public static TrialManager peekInstance() {
        return instance;
    }

    /**
     * lastStartTime is 0 until a check starts. Until then, any call after the first finds more
     * than 120,000 ms elapsed, so it releases the old instance and builds a new one. The same
     * happens two minutes after a check began, even if it is still running, because inProgress is
     * forced false first.
     */
    public static TrialManager getInstance(Context context) {
        if (instance == null) {
            instance = new TrialManager(context);
        } else if (System.currentTimeMillis() - lastStartTime > 120000) {
            inProgress = false;
            instance.release();
            instance = new TrialManager(context);
        }
        return instance;
    }

    private TrialManager(Context context) {
        this.context = context;
        inProgress = false;
        this.requestPending = false;
        lastStartTime = 0L;
    }

    /**
     * The message is alert_trial_body formatted with the days remaining from the stored license.
     * It uses 0 when no license exists or the load fails. If anything throws, it returns the
     * unformatted text, or an empty string.
     */
    private String formatTrialBody(int alertBodyResId) {
        String body = "";
        try {
            body = this.context.getResources().getString(R.string.alert_trial_body);
            Object[] objArr = new Object[1];
            int remaining = 0;
            if (License.exists(this.context)) {
                License license = License.load(this.context, true);
                if (license != null) {
                    remaining = license.getDaysRemaining();
                }
            }
            objArr[0] = Integer.valueOf(remaining);
            body = String.format(body, objArr);
        } catch (Exception ex) {
        }
        return body;
    }

    /**
     * Title and message extras are added only when non-empty, so the popup activity must cope with
     * their absence. A failed startActivity is swallowed.
     */
    private void showPopup(int layoutId, String title, String message) {
        if (this.context != null) {
            try {
                Intent it = new Intent(this.context, ActivityPopupAlert.class);
                it.setFlags(335544320);
                it.putExtra("com.zendezo.slideit.popupview", layoutId);
                if (!TextUtils.isEmpty(title)) {
                    it.putExtra("com.zendezo.slideit.popuptitle", title);
                }
                if (!TextUtils.isEmpty(message)) {
                    it.putExtra("com.zendezo.slideit.popupmsg", message);
                }
                this.context.startActivity(it);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * daysLeft uses integer division, so it truncates toward zero. For example, 1.5 days to expiry
     * gives 1, so the interval becomes 12 hours (43,200,000 ms). Four days left gives 4, which
     * sets two days. An expiry already past gives a negative count, which also selects 12 hours.
     */
    public static void updateCheckInterval(long expirationDate) {
        try {
            long curTime = System.currentTimeMillis();
            long daysLeft = (expirationDate - curTime) / 86400000;
            if (daysLeft <= 2) {
                checkInterval = 43200000L;
            } else if (daysLeft <= 5) {
                checkInterval = 172800000L;
            } else {
                checkInterval = 2160000000L + curTime;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Swallows any failure, for example when the app may not write system settings.
     */
    public static void saveSetting(Context context, String value) {
        if (context != null) {
            try {
                Settings.System.putString(context.getContentResolver(), "", value);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Joins the two values with a comma before storing. Unlike saveSetting, any exception from the
     * write reaches the caller.
     */
    public static void saveSettingPair(Context context, String value1, String value2) {
        if (context != null) {
            String x = value1 + "," + value2;
            Settings.System.putString(context.getContentResolver(), "", x);
        }
    }

    /**
     * Returns null when the context is null or the read throws. readSetting below does the same
     * read but lets exceptions propagate.
     */
    public static String loadSettingSafely(Context context) {
        if (context != null) {
            try {
                return Settings.System.getString(context.getContentResolver(), "");
            } catch (Exception ex) {
            }
        }
        return null;
    }

    public static String readSetting(Context context) {
        return context != null ? Settings.System.getString(context.getContentResolver(), "") : null;
    }

    // Decodes an embedded value, trying UTF-8 and US-ASCII before the platform default charset.
    public static String decodeValue() {
        String[] encodings = {"UTF-8", "US-ASCII"};
        String value = "";
        for (int ei = 0; ei < encodings.length; ei++) {
            try {
                value = new String(Base64.decode("", 0), encodings[ei]);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            } catch (Exception ex) {
            }
        }
        try {
            value = new String(Base64.decode("", 0));
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Same decode sequence as decodeValue: each named charset in turn, the first non-empty result
     * wins, then the platform default charset.
     */
    public static String decodeValueAlt() {
        String[] encodings = {"UTF-8", "US-ASCII"};
        String value = "";
        for (int ei = 0; ei < encodings.length; ei++) {
            try {
                value = new String(Base64.decode("", 0), encodings[ei]);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            } catch (Exception ex) {
            }
        }
        try {
            value = new String(Base64.decode("", 0));
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Same decode sequence as decodeValue; an empty string comes back if every attempt fails.
     */
    public static String decodeValueFallback() {
        String[] encodingFormats = {"UTF-8", "US-ASCII"};
        String retVal = "";
        for (int ei = 0; ei < encodingFormats.length; ei++) {
            try {
                retVal = new String(Base64.decode("", 0), encodingFormats[ei]);
                if (!TextUtils.isEmpty(retVal)) {
                    return retVal;
                }
            } catch (Exception ex) {
            }
        }
        try {
            retVal = new String(Base64.decode("", 0));
        } catch (Exception ex) {
        }
        return retVal;
    }

    private void showLicenseAlert() {
        Resources resources = this.context.getResources();
        // An errorCode of 0 means no error was recorded, so the regular trial popup with the
        // remaining days is shown. Any other code is turned into an ErrorInfo.
        if (this.errorCode == 0) {
            showPopup(R.layout.viewalert_buy_license, resources.getString(R.string.alert_trial_title), formatTrialBody(R.string.alert_trial_body));
            return;
        }
        ErrorInfo info = ErrorInfo.forErrorCode(this.context, this.errorCode);
        int layoutId = R.layout.viewalert_buy_license;
        String title = "";
        String message = "";
        if (info != null) {
            // A layout of 0 from ErrorInfo, as for code 45, falls back to the buy-license layout
            // so a view is always named.
            layoutId = info.getLayoutId() > 0 ? info.getLayoutId() : R.layout.viewalert_buy_license;
            title = info.getTitle();
            message = info.getMessage();
        }
        showPopup(layoutId, title, message);
    }

    /**
     * Clears only requestPending; startCheck also needs inProgress to be false before it will run.
     * Always returns false.
     */
    public final boolean clearRequestPending(boolean pending) {
        this.requestPending = false;
        return false;
    }

    /**
     * Both guards stop a second check while one is running or pending. The license callbacks clear
     * inProgress; requestPending stays set until clearRequestPending runs.
     */
    public final void startCheck() {
        if (!inProgress && !this.requestPending) {
            inProgress = true;
            this.requestPending = true;
            lastStartTime = System.currentTimeMillis();
            // Access is denied from the start of the check until a callback sets allowed again.
            // errorCode is reset so a stale code cannot pick the alert.
            this.allowed = false;
            this.checkStarted = true;
            this.idle = false;
            this.errorCode = 0;
            this.licenseTask = new ActivationManager(this.context, this);
            this.licenseTask.runLicenseCheck();
        }
    }

    /**
     * Returns true whenever a check has started and the manager is not idle. Before any check has
     * started, it grants access only while the keyguard restricts input; otherwise it optionally
     * shows the alert and returns false. Once started and idle it always returns true, but may
     * first show a throttled alert.
     */
    public final boolean checkAccess(boolean showMessage) {
        if (this.idle || !this.checkStarted) {
            if (!this.checkStarted) {
                try {
                    if (this.keyguardManager == null) {
                        this.keyguardManager = (KeyguardManager) this.context.getSystemService("keyguard");
                    }
                    // If getting the keyguard manager or querying it throws, the method falls
                    // through and treats the device as unlocked.
                    if (this.keyguardManager.inKeyguardRestrictedInputMode()) {
                        return true;
                    }
                } catch (Exception ex) {
                }
                if (showMessage) {
                    showLicenseAlert();
                }
                return false;
            }
            if (this.idle && showMessage) {
                long timeNow = System.currentTimeMillis();
                // For example, with the default two-day interval and lastChecked 49 hours ago, the
                // alert shows and lastChecked resets to now. The new time is also saved, so the
                // throttle survives a restart via loadLastCheck.
                if (timeNow - this.lastChecked > checkInterval) {
                    AppPreferences.saveDemoTime(this.context, timeNow);
                    this.lastChecked = timeNow;
                    showLicenseAlert();
                }
            }
            return true;
        }
        return true;
    }

    /**
     * Seeds lastChecked from the saved demo start time. On first use it stores the current time as
     * that start, so the first alert waits one full interval.
     */
    public final void loadLastCheck() {
        try {
            if (this.context != null) {
                AppPreferences settings = AppPreferences.getInstance(this.context);
                if (settings != null) {
                    if (settings.demoStartTime <= 0) {
                        long curTime = System.currentTimeMillis();
                        AppPreferences.saveDemoTime(this.context, curTime);
                        settings.demoStartTime = curTime;
                    }
                    this.lastChecked = settings.demoStartTime;
                } else {
                    this.lastChecked = System.currentTimeMillis();
                }
            }
        } catch (Exception ex) {
        }
    }

    public final void refreshKeyguard() {
        try {
            this.keyguardManager = (KeyguardManager) this.context.getSystemService("keyguard");
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing while a check is in progress, so a running ActivationManager keeps its service.
     * Otherwise it releases that service and clears the singleton, so the next getInstance builds
     * a fresh instance.
     */
    public final void release() {
        if (instance != null && !inProgress) {
            if (this.licenseTask != null) {
                this.licenseTask.releaseService();
            }
            instance = null;
        }
    }
}
