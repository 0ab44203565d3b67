package com.zendezo.slideit.access;

import android.os.Handler;
import android.os.Message;

import com.zendezo.slideit.rest.ServiceUpdate;

/**
 * Download progress handler
 */
final class DownloadProgressHandler extends Handler {

	private ViewDownload download;

	/**
	 * Constructor
	 * 
	 * @param download
	 *            (ViewDownload)
	 */
	DownloadProgressHandler(final ViewDownload download) {

		super();
		this.download = download;
	}

	@Override
	public final void handleMessage(final Message m) {

		// The fraction is cast to an int, which truncates it, so 0.999 shows as 99 and only a full
		// 1.0 reaches 100.
		int progress = (int) (ServiceUpdate.getProgress() * 100.0);

		if (progress == download.lastProgress)
			download.stallCount++;
		else
			download.stallCount = 0;

		// Polling repeats every 1200 ms, so the fourth unchanged reading in a row, about 4.8 s, ends
		// the download.
		if (download.stallCount > 3) {
			download.finishDownload();
			return;
		}

		download.lastProgress = progress;

		// A negative value updates nothing and schedules no further poll.
		if (progress >= 0 && progress <= 100) {

			if (download.progressText != null) {
				download.progressText.setText(Integer.toString(progress) + "%");
			}

			if (download.progressBar != null) {
				download.progressBar.setProgress(progress);
			}

			if (progress < 100)
				download.progressHandler.sendEmptyMessageDelayed(1, 1200); // send next one
																// after delay
			else if (progress == 100)
				download.finishDownload();

		} else if (progress > 100) {
			download.finishDownload();
		}
	}
}
