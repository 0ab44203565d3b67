/*
 * Stores the referrer string in its own private preference file, apart from prefslideit, so
 * resetPreferences never clears it. An empty or missing extra leaves any earlier value in place.
 */
package com.zendezo.slideit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Keeps the install referrer that the store broadcasts after installing the app
 * (com.android.vending.INSTALL_REFERRER), so that requests can send it along.
 */
public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (!TextUtils.isEmpty(referrer)) {
			// A later referrer overwrites the stored one.
			context.getSharedPreferences("com.zendezo.slideit.referrer", Context.MODE_PRIVATE).edit()
					.putString("referrer", referrer).commit();
		}
	}

	/**
	 * @return the stored install referrer, or "" when none was received
	 */
	public static String getReferrer(Context context) {
		return context.getSharedPreferences("com.zendezo.slideit.referrer", Context.MODE_PRIVATE)
				.getString("referrer", "");
	}
}
