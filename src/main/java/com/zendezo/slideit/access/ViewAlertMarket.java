/*
 * A click hides the market button, opens a progress dialog and runs a LicenseManager over the
 * existing TrialManager instance, with a Messenger to MarketResultHandler. trialError,
 * trialSucceed and TrialActivated are the outcome methods. The two successes ignore any licence
 * passed in and go through restartCheck, so access is settled by a fresh TrialManager check.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Messenger;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.R;

/**
 * The buy-licence alert (viewalert_buy_license): its market button asks the market licence
 * through LicenseManager, and MarketResultHandler reports the answer. Only a new licence check
 * decides whether typing may go on.
 */
public class ViewAlertMarket extends LinearLayout implements View.OnClickListener {
	/**
	 * A field rather than a local, so code outside onClick can reach the open dialog.
	 */
	ProgressDialog dialog = null;

	public ViewAlertMarket(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.alert_market).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		setVisibility(true);
		dialog = ProgressDialog.show(getContext(), getContext().getString(R.string.app_name), "");
		new LicenseManager(getContext(), TrialManager.peekInstance(),
				new Messenger(new MarketResultHandler(this)), true).checkAccess();
	}

	/** Shows the market button while no market check runs. */
	void setVisibility(boolean checking) {
		// true hides the button, so it cannot be pressed again during a running check.
		findViewById(R.id.alert_market).setVisibility(checking ? View.GONE : View.VISIBLE);
	}

	void trialError() {
		((TextView) findViewById(R.id.popup_message)).setText(R.string.license_not_found);
	}

	void trialSucceed(com.android.vending.licensing.v license) {
		restartCheck(getContext());
	}

	void TrialActivated() {
		restartCheck(getContext());
	}

	/** The licence check runs again and decides; the alert closes. */
	static void restartCheck(Context context) {
		TrialManager.getInstance(context).startCheck();
		// Only an activity host is finished; with any other context the alert stays open.
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
