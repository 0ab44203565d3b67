/*
 * Three states share one message view. showValidating hides the download button and arms message 0
 * thirty seconds ahead. showUpdateAvailable cancels that message and shows the button, and
 * showNoUpdate only changes the text. Views are bound once in onFinishInflate, so the show methods
 * need inflation to be done, and the button click needs an UpdateActivity host.
 */
package com.zendezo.slideit.access;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendezo.slideit.R;

/**
 * The update check view: "checking", then the update message with the download button. When no
 * update is reported within the wait, CheckUpdateHandler has it say so.
 */
public class ViewCheckUpdate extends LinearLayout implements View.OnClickListener {

	private final CheckUpdateHandler waitHandler = new CheckUpdateHandler(this);
	private TextView message;
	private View download;

	public ViewCheckUpdate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		message = (TextView) findViewById(R.id.update_message);
		download = findViewById(R.id.update_download);
		download.setOnClickListener(this);
	}

	void showValidating() {
		message.setText(R.string.txt_update_validating);
		download.setVisibility(View.GONE);
		// showUpdateAvailable removes this message, so it is delivered only when no update has
		// been shown within 30000 ms.
		waitHandler.sendEmptyMessageDelayed(0, 30000);
	}

	void showUpdateAvailable(String text) {
		waitHandler.removeMessages(0);
		// A null or empty message falls back to the stock update text.
		message.setText(TextUtils.isEmpty(text) ? getResources().getString(R.string.txt_update_available) : text);
		download.setVisibility(View.VISIBLE);
	}

	void showNoUpdate() {
		// The download button keeps whatever visibility it already had.
		message.setText(R.string.txt_update_none);
	}

	@Override
	public void onClick(View v) {
		((UpdateActivity) getContext()).startDownload();
	}
}
