/*
 * Handler for ActivationDialog: what 1 retries the license check, what 2 reports result 370 unless
 * the dialog already finished, and anything else is ignored.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
    private ActivationDialog owner;

    public MainHandler(ActivationDialog owner) {
        this.owner = owner;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.owner.retryLicenseCheck();
                return;
            case 2:
                // The finished check keeps a late message from overriding a result already
                // delivered.
                if (!this.owner.finished) {
                    this.owner.onResult(370);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
