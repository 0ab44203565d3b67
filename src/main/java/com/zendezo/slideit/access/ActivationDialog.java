/*
 * Tracks one licence request per click. The finished flag records whether that request is still
 * open: a click clears it, and onFinished or onResult sets it again. The key comes from the
 * alert_devicekey field and goes to a LicenseDialog that has this view as its callback. Each
 * outcome is turned into a MainHandler message or into text in popup_message.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.R;

/**
 * The activation alert (viewalert_activation): the user types the device key, LicenseDialog
 * requests the licence for it, and the result comes back here. A key that was accepted starts the
 * licence check again (MainHandler message 1); a request that has not finished in time is
 * reported as 370 (message 2).
 */
public class ActivationDialog extends LinearLayout implements View.OnClickListener, LicenseCallback2 {
	/**
	 * 60000 ms, one minute, before the delayed message 2 is delivered.
	 */
	private static final long TIMEOUT = 60000;

	boolean finished = true;
	private final MainHandler handler = new MainHandler(this);

	public ActivationDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.alert_activate).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Trimmed, so spaces around a pasted key do not become part of it.
		String key = ((EditText) findViewById(R.id.alert_devicekey)).getText().toString().trim();
		finished = false;
		// This delayed message is never removed when a result arrives, so it is delivered one
		// minute after every click.
		handler.sendEmptyMessageDelayed(2, TIMEOUT);
		new LicenseDialog(getContext(), this, getContext().getPackageName(), key).requestLicense();
	}

	@Override
	public void onFinished() {
		finished = true;
	}

	@Override
	public void onResult(int result) {
		finished = true;
		// Result 0 leaves the alert as it is, and 2 and 4 count as accepted.
		if (result == 2 || result == 4) {
			handler.sendEmptyMessage(1);
		} else if (result != 0) {
			((TextView) findViewById(R.id.popup_message)).setText(ErrorInfo.forErrorCode(getContext(), result).getMessage());
		}
	}

	/** Runs the licence check again with the new licence, and closes the alert. */
	void retryLicenseCheck() {
		ViewAlertMarket.restartCheck(getContext());
	}
}
