package com.zendezo.slideit.access;

/**
 * Callback for license
 */
public interface LicenseListener {

	/**
	 * Notifies the result of the license request.
	 */
	public void onResult(int result, boolean cached);

	/**
	 * Called when the license request has finished.
	 */
	public void onFinished();

}
