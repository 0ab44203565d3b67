/*
 * Holds a context, a timeout value of 120 and a busy flag that starts false; reset is synchronized
 * on the instance and has an empty body.
 */
package com.zendezo.slideit.access;

import android.content.Context;

/**
 * Update lock
 */
public final class UpdateLock {

	private Context context;
	private final int timeout = 120;
	private boolean busy = false;

	/**
	 * Constructor. Record instance is initialized.
	 */

	public UpdateLock(Context context) {
		 
		this.context = context;
		this.busy = false;
	}
	
	public synchronized void reset() {

	}


}
