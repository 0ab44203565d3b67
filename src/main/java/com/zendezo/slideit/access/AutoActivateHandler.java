/*
 * Android Handler that reacts to every message, whatever its what code, by calling startActivation
 * on the ViewAlertActivateAuto it was built with.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

final class AutoActivateHandler extends Handler {
    private ViewAlertActivateAuto owner;

    AutoActivateHandler(ViewAlertActivateAuto owner) {
        this(owner, (byte) 0);
    }

    private AutoActivateHandler(ViewAlertActivateAuto owner, byte flag) {
        this.owner = owner;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message msg) {
        this.owner.startActivation();
    }
}
