/*
 * Closes the popup activity when its button is clicked.
 */
package com.zendezo.slideit;

import android.view.View;

/**
 * Closes the popup activity.
 */
final class PopupCloseListener implements View.OnClickListener {
	private PopupActivity activity = null;
	
	PopupCloseListener(PopupActivity act) {
		activity = act;
	}
	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
