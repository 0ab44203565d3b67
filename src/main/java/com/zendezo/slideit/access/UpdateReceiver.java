/*
 * Forwards each broadcast it receives to ServiceUpdate. The action is copied so the service can
 * tell the two alarms apart, and extras are copied only when the broadcast carries any.
 */
package com.zendezo.slideit.access;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendezo.slideit.rest.ServiceUpdate;

/**
 * Receives the update alarms (com.zendezo.slideit.autoupdate and
 * com.zendezo.slideit.activateversion) and hands them to ServiceUpdate.
 */
public class UpdateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, ServiceUpdate.class);
		service.setAction(intent.getAction());
		if (intent.getExtras() != null) {
			service.putExtras(intent.getExtras());
		}
		context.startService(service);
	}
}
