/*
 * A click does not restart the check itself; it posts message 1 to AutoActivateHandler, which is
 * built around this view. startActivation is the package-private entry that runs restartCheck.
 * restartCheck starts the TrialManager check and finishes the hosting activity.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zendezo.slideit.R;

/**
 * The trial and error alert (viewalert_trial): its retry button starts the licence check again,
 * through AutoActivateHandler, and closes the alert.
 */
public class ViewAlertActivateAuto extends LinearLayout implements View.OnClickListener {
	private final AutoActivateHandler handler = new AutoActivateHandler(this);

	public ViewAlertActivateAuto(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.alert_retry).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Going through the handler defers the restart until the click has been handled.
		handler.sendEmptyMessage(1);
	}

	void startActivation() {
		ViewAlertMarket.restartCheck(getContext());
	}
}
