/*
 * Routes update-check status codes to the activity's current view, but only when that view is a
 * ViewCheckUpdate. Code 0 shows the validating state. Code 1 shows the update-available state with
 * the message from the saved update response. All other codes are ignored.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.R;

/**
 * UpdateActivity handler
 */
final class UpdateActivityHandler extends Handler {

	private UpdateActivity activity;

	/**
	 * Constructor
	 * 
	 * @param activity
	 *            (UpdateActivity)
	 */
	public UpdateActivityHandler(final UpdateActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message msg) {
		switch (msg.what) {

		case 0:
			if (activity.currentView != null && activity.currentView instanceof ViewCheckUpdate)
				((ViewCheckUpdate) activity.currentView).showValidating();
			break;

		case 1:
			if (activity.currentView != null && activity.currentView instanceof ViewCheckUpdate) {
				String msgText = null;

				// If loading the saved response throws or returns null, the view is still told an
				// update is available, but with a null message.
				try {
					UpdatePreference updatePref = new UpdatePreference(activity);
					UpdateInfo updateResponse = updatePref.loadUpdateResponse();
					if (updateResponse != null)
						msgText = updateResponse.getUpdateMessage();
				} catch (Exception ex) {

				}

				((ViewCheckUpdate) activity.currentView).showUpdateAvailable(msgText);
			}
			break;

		// These error codes cause no change to the view.
		case 301:		// fall-through
		case 302:		// fall-through
		case 304:		// fall-through
		case 305:		// fall-through
		case -1:
			break;

		}
	}

}
