/*
 * Keeps one Messenger for the activity's whole life and passes it with every ServiceUpdate start,
 * so the check and the download report to the same UpdateActivityHandler. currentView holds the
 * screen on show: ViewCheckUpdate first, then ViewDownload after startDownload. networkReady is
 * asked before every service start and hands the download state to showDownloadAlert each time.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;

import com.zendezo.slideit.R;
import com.zendezo.slideit.rest.ServiceUpdate;

/**
 * The update screen: checks for a new version (ViewCheckUpdate), then downloads it
 * (ViewDownload). ServiceUpdate reports to UpdateActivityHandler.
 */
public class UpdateActivity extends Activity {

	View currentView = null;
	private Messenger messenger = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentView = getLayoutInflater().inflate(R.layout.view_checkupdate, null);
		setContentView(currentView);
		messenger = new Messenger(new UpdateActivityHandler(this));
		// Without a usable network the check screen stays up and no service is started.
		if (networkReady()) {
			startUpdateService("zendezo.slideit.checkupdate");
		}
	}

	/** Shows the download screen and starts the download. */
	void startDownload() {
		if (!networkReady()) {
			return;
		}
		ViewDownload view = (ViewDownload) getLayoutInflater().inflate(R.layout.view_download, null);
		currentView = view;
		setContentView(view);
		startUpdateService("zendezo.slideit.download");
		// The first progress message reaches the download view 1200 ms after the download is
		// started.
		view.progressHandler.sendEmptyMessageDelayed(1, 1200);
	}

	/** Shows the download alert when the network is missing. */
	private boolean networkReady() {
		DownloadState state = UpdatePreference.getDownloadState(this);
		UpdatePreference.showDownloadAlert(this, state);
		return state.stateOk;
	}

	private void startUpdateService(String action) {
		Intent intent = new Intent(this, ServiceUpdate.class);
		intent.setAction(action);
		intent.putExtra("com.zendezo.slideit.keymessenger", messenger);
		startService(intent);
	}
}
