/*
 * Receives the three outcomes of a license check and forwards each one in two directions: into the
 * owner's listener state, and as a Message through the owner's messenger when the owner is active.
 * The no-argument a() reports the allowed outcome and sends what 2. b() denies and sends what 1.
 * a(license) denies, keeps the returned object and sends what 0 with it as obj. Every callback
 * first clears TrialManager.inProgress, so a new check can start. Send failures and other
 * exceptions are swallowed, so a callback never throws back to its caller.
 */
package com.zendezo.slideit.access;

import android.os.Message;

import com.zendezo.slideit.R;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.text.SlideITUtil;

final class LicenseCallback implements com.android.vending.licensing.q {
    private LicenseManager owner;

    LicenseCallback(LicenseManager owner) {
        this(owner, (byte) 0);
    }

    private LicenseCallback(LicenseManager owner, byte flag) {
        this.owner = owner;
    }

    @Override // com.android.vending.licensing.q
    public final void a() {
        // Must be cleared before anything else: TrialManager.startCheck refuses to start while
        // this static flag is set.
        TrialManager.inProgress = false;
        if (this.owner.listener != null) {
            this.owner.listener.allowed = true;
        }
        try {
            // When a remote receiver exists, it is told the result and the flags 8 and 16 are
            // cleared. Otherwise the success toast is shown only if both flags were set, and both
            // are cleared so the toast appears once.
            if (this.owner.active && this.owner.messenger != null) {
                SlideITIME.resetFlag(8);
                SlideITIME.resetFlag(16);
                Message msg = Message.obtain();
                msg.what = 2;
                this.owner.messenger.send(msg);
            } else if (SlideITIME.hasFlag(8) && SlideITIME.hasFlag(16)) {
                SlideITIME.resetFlag(8);
                SlideITIME.resetFlag(16);
                try {
                    SlideITUtil.showToast(this.owner.context, R.string.alert_market_success);
                } catch (Exception ex) {
                }
            }
        } catch (Exception e) {
        }
    }

    @Override // com.android.vending.licensing.q
    public final void b() {
        TrialManager.inProgress = false;
        if (this.owner.listener != null) {
            // A denial wipes any previous license object and re-fetches the keyguard manager, so
            // the next access check sees fresh lock-screen state.
            this.owner.listener.allowed = false;
            this.owner.listener.license = null;
            this.owner.listener.refreshKeyguard();
        }
        try {
            if (this.owner.active && this.owner.messenger != null) {
                Message msg = Message.obtain();
                msg.what = 1;
                this.owner.messenger.send(msg);
            }
        } catch (Exception ex) {
        }
    }

    @Override // com.android.vending.licensing.q
    public final void a(com.android.vending.licensing.v license) {
        TrialManager.inProgress = false;
        if (this.owner.listener != null) {
            this.owner.listener.allowed = false;
            // Unlike b(), the object from this callback is kept on the listener and also travels
            // to the messenger as msg.obj.
            this.owner.listener.license = license;
            this.owner.listener.refreshKeyguard();
        }
        try {
            if (this.owner.active && this.owner.messenger != null) {
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = license;
                this.owner.messenger.send(msg);
            }
        } catch (Exception ex) {
        }
    }
}
