/*
 * Closes the dialog it was built with when its button is clicked. The activity it holds is never
 * used.
 */
package com.zendezo.slideit;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener {
	private ShortCutActivity activity = null;
	private AlertDialog dialog = null;
	
	DismissDialogListener(ShortCutActivity act, AlertDialog dlg) {
		activity = act;
		dialog = dlg;
	}
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
