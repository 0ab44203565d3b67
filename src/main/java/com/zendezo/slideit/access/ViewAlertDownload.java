/*
 * Fills alert_download_text from a DownloadState, showing the no-internet text when stateInternet
 * is false and an empty line otherwise. It looks the text view up on each call, so it can only run
 * after the layout is inflated.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.R;

/**
 * Body of the download alert: says what the download is missing.
 */
public class ViewAlertDownload extends LinearLayout {

	public ViewAlertDownload(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContState(DownloadState state) {
		TextView text = (TextView) findViewById(R.id.alert_download_text);
		text.setText(state.stateInternet ? "" : getResources().getString(R.string.txt_alert_nointernet));
	}
}
