package com.zendezo.slideit.access;

/**
 * Receives an integer licensing result through onResult and an end signal through onFinished.
 */
public interface LicenseCallback2
{
	void onResult(int result);

	void onFinished();
}
