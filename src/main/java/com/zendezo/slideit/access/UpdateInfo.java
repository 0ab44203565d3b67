/*
 * Immutable holder of the update check's answer. All six values are kept as the strings given, the
 * priority and response code included, and any of them may be null because the constructor checks
 * nothing.
 */
package com.zendezo.slideit.access;

/**
 * Reply of the update check: response code, download link, MD5 sum of the file, message for the
 * user, version name and priority.
 */
public final class UpdateInfo {

	private final String response;
	private final String downloadUrl;
	private final String fileMd5;
	private final String updateMessage;
	private final String versionName;
	private final String updatePriority;

	public UpdateInfo(String response, String downloadUrl, String fileMd5, String updateMessage,
			String versionName, String updatePriority) {
		this.response = response;
		this.downloadUrl = downloadUrl;
		this.fileMd5 = fileMd5;
		this.updateMessage = updateMessage;
		this.versionName = versionName;
		this.updatePriority = updatePriority;
	}

	public String getResponse() {
		return response;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public String getUpdateMessage() {
		return updateMessage;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getUpdatePriority() {
		return updatePriority;
	}
}
