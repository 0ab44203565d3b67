/*
 * Starts a license request by handing a LicenseRequest and a reply Messenger to ServiceClientRest,
 * then relays the outcome to a LicenseCallback2 listener. requestLicense either fails at once with
 * code 301 and a toast, or sends the request to the service. The reply arrives on LicenseHandler,
 * which calls notifyResult and may show an error dialog that uses this object as its click and
 * dismiss listener. lastResult carries the code from notifyResult to onDismiss, so onResult
 * receives the last stored code when that dialog closes.
 */
package com.zendezo.slideit.access;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import com.zendezo.slideit.R;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.text.SlideITUtil;

// Checking and updating license

public final class LicenseDialog implements android.content.DialogInterface.OnClickListener,
android.content.DialogInterface.OnDismissListener {

	Context					context;
	AlertDialog				dialog = null;
    private Messenger		messenger = null;
    private String 			productId;
	private String 			deviceKey;
	/**
	 * Holds 0 until notifyResult runs, then the latest reply code, which onDismiss hands to
	 * onResult.
	 */
	private int				lastResult = 0;
	LicenseCallback2 		listener;
	
	public LicenseDialog(Context context, LicenseCallback2 listener, String uuid, String deviceKey) {
		this.context = context;
		this.listener = listener;
		this.productId = uuid;
		this.deviceKey = deviceKey;
	}

	final void notifyResult(final int msg) {
		lastResult = msg;
		try {
			if (listener != null)
				listener.onFinished();
		} catch (Exception ex) {
		}
	}

	public final void requestLicense() {

		String deviceId  = SlideITUtil.getUniqueDeviceId(context);
		// The first argument, 2, is passed as is; its meaning belongs to LicenseRequest.
		LicenseRequest reg = new LicenseRequest(2, deviceKey, deviceId, productId);

		if (!SlideITUtil.isNetworkAvailable(context, true)) {
			notifyResult(301);
			SlideITUtil.showToast(context, R.string.alert_network_conn); 	
		} else if (TextUtils.isEmpty(deviceId)) {
			notifyResult(301);
			SlideITUtil.showToast(context, R.string.license_err_deviceid); 			
		} else  {
			Context appl = context.getApplicationContext();
	   	 	Intent i = new Intent(appl, ServiceClientRest.class);
	   	 	
	   	 	// The Messenger is created on the first request and reused after that, so every later
	   	 	// reply reaches the same LicenseHandler.
	   	 	if (messenger == null)
	   	 		messenger = new Messenger(new LicenseHandler(this));

	   	 	i.putExtra("com.zendezo.slideit.keymessenger", messenger);
	   	 	i.putExtra("com.zendezo.slideit.registrationdata", reg);
	   	 	i.putExtra("com.zendezo.slideit.keyaction", 1);
	   	 	ServiceClientRest.start(context.getApplicationContext(), i);
		}
    }
	
	@Override
	public final void	onClick(DialogInterface dialog, int id) {
	}
	
	@Override
    public final void 	onDismiss(DialogInterface dialog) {
		 try {
			 if (listener != null)
				 listener.onResult(lastResult);
		 } catch (Exception ex) {
		 }
	}
}
