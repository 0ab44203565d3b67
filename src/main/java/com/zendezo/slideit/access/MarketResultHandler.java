/*
 * Handles results posted for a ViewAlertMarket: every message first dismisses its dialog if shown
 * and hides the view, then msg.what picks the outcome. 0 with a payload calls trialSucceed; 0
 * without one, or 1, calls trialError; 2 sends SlideITIME changes 8 and 16 before TrialActivated;
 * any other value only closes and hides.
 */
package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.SlideITIME;

final class MarketResultHandler extends Handler
{
	private ViewAlertMarket	owner	= null;
	
	MarketResultHandler(ViewAlertMarket dlg) {
		owner = dlg;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		try {
			// Dismiss failures are ignored so hiding and dispatch still run.
			if (owner.dialog != null) {
				if (owner.dialog.isShowing()) {
					owner.dialog.dismiss();
				}
			}
		}
		catch (Exception ex) {
		}
		
		owner.setVisibility(false);
		
		switch (msg.what) {
			case 0:
				if (msg.obj == null) {
					owner.trialError();
				}
				else {
					
					com.android.vending.licensing.v license = null;
					
					try {
						// If obj is not a v, the cast fails and trialSucceed receives null.
						license = (com.android.vending.licensing.v) msg.obj;
					}
					catch (Exception ex) {
					}
					
					owner.trialSucceed(license);
				}
				break;
			
			case 1:
				owner.trialError();
				break;
			
			case 2:
				SlideITIME.notifyChange(8);
				SlideITIME.notifyChange(16);
				owner.TrialActivated();
				break;
		}
	}
}
