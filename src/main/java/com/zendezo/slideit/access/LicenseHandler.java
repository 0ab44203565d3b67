/*
 * Receives license reply codes from the service and turns them into user feedback. Every code is
 * first stored through notifyResult. Codes 2 and 4 count as success: they show a toast and call
 * onResult at once. Code 3 gets no feedback. Any other code picks an error text and shows it in an
 * alert dialog, and the code is reported to the listener when that dialog is dismissed.
 */
package com.zendezo.slideit.access;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.R;
import com.zendezo.slideit.text.SlideITUtil;

/**
 * Handler for the results of the license request
 * 
 */
final class LicenseHandler extends Handler {

	private LicenseDialog license;

	/**
	 * Constructor
	 * 
	 * @param license
	 *            (LicenseDialog)
	 */
	LicenseHandler(final LicenseDialog license) {
		super();
		this.license = license;
	}

	@Override
	public final void handleMessage(final Message m) {

		final int msg = m.what;

		try {
			// Stored first so that lastResult already holds this code before any dialog built
			// below can be dismissed.
			license.notifyResult(msg);
		} catch (Exception ex) {
		}

		if (msg == 2 || msg == 4) {

			try {
				SlideITUtil.showToast(license.context, R.string.dialog_devicekey_success);
				if (license.listener != null)
					license.listener.onResult(msg);
			} catch (Exception ex) {
			}

		} else if (msg != 3) {

			final Resources resources = license.context.getResources();

			// Fallback text for codes that no case below matches.
			String mt = resources.getString(R.string.licensedevicekey_not_found);

			switch (msg) {

			case 303: // fall-through
			case 304:
			case 305:

				mt = resources.getString(R.string.license_err_tid);
				break;

			case 301:
				mt = resources.getString(R.string.license_err_general);
				break;

			case 370:
			case 371:

				mt = resources.getString(R.string.license_err_internet);
				break;

			case 306:

				mt = resources.getString(R.string.license_err_306);
				break;

			case 308:

				mt = resources.getString(R.string.license_err_308);
				break;

			case 309:

				mt = resources.getString(R.string.license_err_309);
				break;

			case 311:
				
				mt = resources.getString(R.string.license_err_311);
				break;

			case 312:

				mt = resources.getString(R.string.license_err_refund);
				break;

			case 313:

				mt = resources.getString(R.string.license_errcd_week);
				break;
				
			case 314:

				mt = resources.getString(R.string.license_errcd_maxtime);
				break;

			default:
				// Unmatched codes in 300–320 or 350–400 get their number appended; for example,
				// 310 gives the fallback text plus a line "Error 310", while 500 shows the text
				// alone.
				if ((msg >= 350 && msg <= 400) || (msg >= 300 && msg <= 320))
					mt = mt + "\nError " + Integer.toString(msg);
				break;
			}

			try {
				String bt;

				final String mtitle = resources.getString(R.string.dialog_productlicense_title);
				final String mmtext = mt;

				// If buildAlertDialog returns null, no dialog is shown, and onResult is never
				// called for this code.
				license.dialog = SlideITUtil.buildAlertDialog(license.context, mtitle, mmtext);
				if (license.dialog != null) {
					bt = resources.getString(R.string.alert_button_ok);
					// Using the LicenseDialog as the dismiss listener means closing this dialog
					// calls onDismiss, which passes lastResult to onResult.
					license.dialog.setButton(DialogInterface.BUTTON_POSITIVE, bt, license);
					license.dialog.setOnDismissListener(license);
					license.dialog.show();
				}
			} catch (Exception ex) {
			}
		}
	}
}
