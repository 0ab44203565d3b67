/*
 * Maps a numeric license error code to what a popup needs: a title, a message, a layout resource
 * and whether the user may dismiss it. forErrorCode is the only way to build an instance. It picks
 * strings from the app's resources with one switch over specific codes, then falls back to numeric
 * ranges. The getters only return what was fixed at construction. TrialManager.showLicenseAlert
 * reads these values to fill its popup intent.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.res.Resources;

import com.zendezo.slideit.R;

public final class ErrorInfo {
    private int errorCode = 0;
    private int layoutId = 0;
    private String message = null;
    private String title = null;
    private boolean dismissable = false;

    /**
     * Private, so every instance comes from forErrorCode and is never changed afterwards.
     */
    private ErrorInfo(int errorCode, int layoutId, String message, String title, boolean dismissable) {
        this.errorCode = errorCode;
        this.layoutId = layoutId;
        this.message = message;
        this.title = title;
        this.dismissable = dismissable;
    }

    /**
     * The context is needed only to reach Resources. Every path returns a non-null ErrorInfo, even
     * for unknown codes. Codes that match no case and no range come back with an empty title and
     * message, layout 0 and dismissable false.
     */
    public static ErrorInfo forErrorCode(Context context, int errorCode) {
        String resTitle = "";
        String resText = "";
        boolean closable = false;
        int layoutId = 0;
        Resources res = context.getResources();
        // Each case sets all four locals. Cases that share a body, such as 42 and 47 or 370 and
        // 371, always give identical popups. Dismissable cases all use the activation layout. Most
        // non-dismissable ones use the trial layout, with 43/316 using the buy-license layout
        // instead.
        switch (errorCode) {
            case 3:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_inuse);
                closable = true;
                layoutId = R.layout.viewalert_activation;
                break;
            case 42:
            case 47:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_not_found);
                closable = true;
                layoutId = R.layout.viewalert_activation;
                break;
            // Uses the trial-ended title and body, not the app name, so the popup reads like the
            // trial-expired alert rather than a generic error.
            case 43:
            case 316:
                resTitle = res.getString(R.string.alert_trial_title);
                resText = res.getString(R.string.alert_trialend_body);
                closable = false;
                layoutId = R.layout.viewalert_buy_license;
                break;
            case 44:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.licensedemo_not_found);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 45:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.licensedemo_firstnot_found);
                closable = false;
                // Layout 0 means no specific view. TrialManager.showLicenseAlert replaces any
                // non-positive layout with the buy-license layout, so code 45 still shows a popup.
                layoutId = 0;
                break;
            case 46:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_old_use);
                closable = true;
                layoutId = R.layout.viewalert_activation;
                break;
            case 301:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_general);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 303:
            case 304:
            case 305:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_tid);
                closable = true;
                layoutId = R.layout.viewalert_activation;
                break;
            case 306:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_306);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 308:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_308);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 309:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_309);
                closable = true;
                layoutId = R.layout.viewalert_activation;
                break;
            case 311:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_311);
                closable = true;
                layoutId = R.layout.viewalert_activation;
                break;
            case 312:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_refund);
                closable = true;
                layoutId = R.layout.viewalert_activation;
                break;
            case 317:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_317);
                closable = true;
                layoutId = R.layout.viewalert_activation;
                break;
            case 351:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_missingdata);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 352:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_get);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 353:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_getdata);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 355:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_verify);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 359:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_fail_verify);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 363:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_deviceid);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            case 370:
            case 371:
                resTitle = res.getString(R.string.app_name);
                resText = res.getString(R.string.license_err_internet);
                closable = false;
                layoutId = R.layout.viewalert_trial;
                break;
            default:
                // Reached only for codes not listed above. For example, code 310 gets the general
                // error text plus a new line and "(Error 310)", with the trial layout. This branch
                // leaves closable false.
                if ((errorCode >= 350 && errorCode < 400) || (errorCode >= 300 && errorCode <= 320)) {
                    resTitle = res.getString(R.string.app_name);
                    resText = res.getString(R.string.license_err_general) + "\n(Error " + Integer.toString(errorCode) + ")";
                    layoutId = R.layout.viewalert_trial;
                }
                // The two ranges do not overlap with the previous test, so at most one of the two
                // blocks runs. For example, code 503 gets the server error text followed by
                // "(Error 503)" and the trial layout.
                if ((errorCode >= 400 && errorCode <= 499) || (errorCode >= 500 && errorCode <= 599)) {
                    resTitle = res.getString(R.string.app_name);
                    resText = res.getString(R.string.license_err_server) + "\n(Error " + Integer.toString(errorCode) + ")";
                    layoutId = R.layout.viewalert_trial;
                    break;
                }
                break;
        }
        // errorCode is stored alongside the strings, but only layout, message, title and
        // dismissable have getters.
        return new ErrorInfo(errorCode, layoutId, resText, resTitle, closable);
    }

    /**
     * May be 0; callers must supply their own layout in that case.
     */
    public final int getLayoutId() {
        return this.layoutId;
    }

    public final String getMessage() {
        return this.message;
    }

    public final String getTitle() {
        return this.title;
    }

    public final boolean isDismissable() {
        return this.dismissable;
    }
}
