/*
 * Decides whether typing may go on by writing to shared TrialManager state: allowed, errorCode,
 * idle, checkStarted and the static inProgress. runLicenseCheck takes the local path when a stored
 * licence exists. Otherwise it starts ServiceClientRest with a Messenger to LicenseCheckHandler,
 * which is built around this manager. That handler can reach setLicensed, showError,
 * markLicenseChecked and notifyResult, which are package-private for this reason.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.android.vending.licensing.f;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.text.SlideITUtil;

/**
 * Runs the licence check of the TrialManager: a valid stored licence lets typing go on; without
 * one, the licence server is asked through ServiceClientRest and its answer comes back to
 * LicenseCheckHandler. Each result is recorded on the TrialManager, which refuses touches again
 * (checkStarted false, the code in errorCode) unless a valid licence was found.
 */
public final class ActivationManager {
	private static final byte[] salt = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0 };

	boolean notifyListener = false;
	/**
	 * Optional, and notifyResult does nothing while it is null.
	 */
	LicenseListener listener = null;
	/** True once the server has answered whether this device is licensed. */
	boolean checked = false;
	private final Context context;
	private final TrialManager trialManager;

	public ActivationManager(Context context, TrialManager trialManager) {
		this.context = context;
		this.trialManager = trialManager;
	}

	/** The obfuscator that the generated device id is stored through. */
	public static f createDeviceChecker() {
		return new f(salt, "com.zendezo.slideit", "deviceid");
	}

	public void runLicenseCheck() {
		// A stored licence makes the server round trip unnecessary. setFinished(true) runs first
		// so the flags are reset before applyStoredLicense sets them from the licence.
		if (License.exists(context)) {
			setFinished(true);
			applyStoredLicense();
			return;
		}
		Intent i = new Intent(context.getApplicationContext(), ServiceClientRest.class);
		i.putExtra("com.zendezo.slideit.keymessenger", new Messenger(new LicenseCheckHandler(this)));
		// Apart from the device id, the request's two string fields are left empty.
		i.putExtra("com.zendezo.slideit.registrationdata",
				new LicenseRequest(1, "", SlideITUtil.getUniqueDeviceId(context), ""));
		i.putExtra("com.zendezo.slideit.keyaction", 1);
		// Started on the application context so the service does not depend on the calling
		// component's lifetime.
		ServiceClientRest.start(context.getApplicationContext(), i);
	}

	public void releaseService() {
		try {
			// Any exception from stopping the service is swallowed, so releasing never fails the
			// caller.
			context.stopService(new Intent(context.getApplicationContext(), ServiceClientRest.class));
		} catch (Exception ex) {
		}
	}

	/** A finished check refuses touches until a valid licence is applied. */
	void setFinished(boolean finished) {
		// Passing false changes nothing.
		if (finished) {
			TrialManager.inProgress = false;
			trialManager.clearRequestPending(false);
			trialManager.checkStarted = false;
		}
	}

	void notifyResult(int code) {
		if (listener != null) {
			listener.onResult(code, false);
			listener.onFinished();
		}
	}

	/** The server's answer; a licence only counts once the stored one verifies. */
	void setLicensed(boolean licensed) {
		if (licensed) {
			applyStoredLicense();
		} else {
			showError(42);
		}
	}

	void markLicenseChecked() {
		checked = true;
	}

	/** Records the refusal with its code and shows the popup that ErrorInfo gives for it. */
	void showError(int code) {
		setFinished(true);
		// Flags and code are set before checkAccess(true) runs, so that the access check sees this
		// refusal and its code.
		trialManager.allowed = false;
		trialManager.errorCode = code;
		trialManager.checkAccess(true);
	}

	/**
	 * A full licence lets typing go on; a trial licence too, with reminders, while days remain;
	 * anything else is refused with the code that License.verify gives.
	 */
	private void applyStoredLicense() {
		License license = License.exists(context) ? License.load(context, true) : null;
		// Without a stored licence the code is 356, which falls through to the last branch and is
		// shown as an error.
		int code = license != null ? license.check(context) : 356;
		// Codes 7 and 10 allow typing with idle false, while 8 and 9 are time-limited. For
		// example, code 8 with 3 days remaining passes the expiry date to updateCheckInterval and
		// allows typing with idle true. The same code with 0 days remaining is refused as 43.
		if (code == 7 || code == 10) {
			allow(false);
		} else if (code == 8 || code == 9) {
			// license cannot be null here, because a missing licence gives 356, never 8 or 9.
			if (license.getDaysRemaining() > 0) {
				TrialManager.updateCheckInterval(license.getLicenseData().getExpirationDate());
				allow(true);
			} else {
				showError(43);
			}
		} else {
			showError(code);
		}
	}

	private void allow(boolean trial) {
		trialManager.allowed = true;
		trialManager.errorCode = 0;
		trialManager.idle = trial;
		// setFinished(true) puts this flag back to false, so the next check starts from a refusal.
		trialManager.checkStarted = true;
	}
}
