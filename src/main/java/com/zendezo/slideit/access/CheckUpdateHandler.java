/*
 * Main-thread handler that reacts to any message, whatever its code, by telling the given
 * check-update view to show that no update is available.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

/**
 * Check update handler
 */
final class CheckUpdateHandler extends Handler {

	private ViewCheckUpdate updateView;

	public CheckUpdateHandler(ViewCheckUpdate view) {
		super();
		updateView = view;
	}

	@Override
	public final void handleMessage(final Message m) {
		updateView.showNoUpdate();
	}

}
