/*
 * Handler that ends an in-progress trial check and sets the owner listener's access flag from the
 * message code: 5 allows, 980 denies, others change nothing.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class TrialHandler extends Handler {
    private SharewareActivator owner;

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        // Cleared for every message code, so even an unrecognised message lets
        // TrialManager.startCheck run again.
        TrialManager.inProgress = false;
        switch (msg.what) {
            case 5:
                if (this.owner.listener != null) {
                    this.owner.listener.allowed = true;
                    return;
                }
                return;
            case 980:
                if (this.owner.listener != null) {
                    this.owner.listener.allowed = false;
                    return;
                }
                return;
            default:
                return;
        }
    }
}
