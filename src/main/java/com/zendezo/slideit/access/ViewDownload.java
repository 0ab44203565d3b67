/*
 * lastProgress and stallCount are package state that DownloadProgressHandler, built around this
 * view, can read and change. lastProgress starts at -1, below any percentage. finishDownload
 * removes pending message 1 before it closes the hosting activity, so no queued poll reaches the
 * view after that.
 */
package com.zendezo.slideit.access;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendezo.slideit.R;
import com.zendezo.slideit.rest.ServiceUpdate;

/**
 * The download view: percentage and bar, polled by DownloadProgressHandler, and a cancel button.
 */
public class ViewDownload extends LinearLayout implements View.OnClickListener {

	int lastProgress = -1;
	int stallCount = 0;
	TextView progressText;
	ProgressBar progressBar;
	Handler progressHandler;

	public ViewDownload(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		progressText = (TextView) findViewById(R.id.download_percent);
		progressBar = (ProgressBar) findViewById(R.id.download_bar);
		// Created here rather than in the constructor, so it exists only once the child views are
		// bound. UpdateActivity posts to it after inflating the layout.
		progressHandler = new DownloadProgressHandler(this);
		findViewById(R.id.download_cancel).setOnClickListener(this);
	}

	/** Ends the screen; a running download goes on and reports its end itself. */
	void finishDownload() {
		progressHandler.removeMessages(1);
		((Activity) getContext()).finish();
	}

	@Override
	public void onClick(View v) {
		// The service is told to cancel first, then the screen closes.
		ServiceUpdate.cancelDownload();
		finishDownload();
	}
}
