/*
 * Handler for ActivationManager that turns a license check response code, carried in msg.what,
 * into owner state. When the owner asked to be notified and has a listener, every code is passed
 * to notifyResult unchanged. Otherwise codes 1 and 2 record licensed or unlicensed and mark the
 * check done, a fixed set of codes opens an error popup, and the rest just mark the check
 * finished.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class LicenseCheckHandler extends Handler {
    private ActivationManager owner;

    public LicenseCheckHandler(ActivationManager owner) {
        this.owner = owner;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        int responseCode = msg.what;
        // This early return skips all code-specific handling below, including the licensed flag
        // and the error popup.
        if (this.owner.notifyListener && this.owner.listener != null) {
            this.owner.setFinished(true);
            this.owner.notifyResult(responseCode);
            return;
        }
        switch (responseCode) {
            case 0:
                this.owner.setFinished(true);
                return;
            case 1:
                this.owner.setFinished(true);
                this.owner.setLicensed(true);
                this.owner.markLicenseChecked();
                return;
            case 2:
                this.owner.setFinished(true);
                this.owner.setLicensed(false);
                this.owner.markLicenseChecked();
                return;
            // Each of these codes has its own entry in ErrorInfo.forErrorCode, so the popup shows
            // a specific message rather than the range fallback.
            case 3:
            case 301:
            case 303:
            case 304:
            case 306:
            case 309:
            case 316:
            case 351:
                this.owner.setFinished(true);
                this.owner.showError(responseCode);
                return;
            // Code 370 does not call setFinished. It shows its error only while owner.checked is
            // false, so once a check has succeeded, later 370 responses are ignored.
            case 370:
                if (!this.owner.checked) {
                    this.owner.showError(370);
                    return;
                }
                return;
            case 999:
                this.owner.setFinished(true);
                return;
            default:
                this.owner.setFinished(true);
                return;
        }
    }
}
