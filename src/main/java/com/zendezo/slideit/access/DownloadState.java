package com.zendezo.slideit.access;

/**
 * Download status
 */
public final class DownloadState {

	/**
	 * All OK
	 */
	public boolean stateOk = true;

	/**
	 * Internet OK
	 */
	public boolean stateInternet = true;

	/**
	 * External memory OK
	 */
	public boolean stateExternal = true;

	/**
	 * Application can be installed OK
	 */
	private boolean stateAppInstall = true;

	/**
	 * Product license OK
	 */
	public boolean stateLicense = true;

	/**
	 * Name of the update file
	 */
	public String fileName = "";

	/**
	 * Path of the update file
	 */
	public String filePath = "";
	
	public boolean cancelled = false;

	/**
	 * Constructor
	 */
	public DownloadState() {

		stateOk = true;
		stateInternet = true;
		stateAppInstall = true;
	}

	@Override
	public final String toString() {

		// Only the four state flags are printed. The license flag, texts and cancelled are left
		// out.
		StringBuilder builder = new StringBuilder();
		builder.append("StateDownload [");
		builder.append(" mStateOK=").append(stateOk);
		builder.append(" mStateInternet=").append(stateInternet);
		builder.append(" mStateExternal=").append(stateExternal);
		builder.append(" mStateAppInstall=").append(stateAppInstall);
		return builder.toString();
	}
}
