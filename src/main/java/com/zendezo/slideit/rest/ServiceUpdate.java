/*
 * Maps each start action to a numbered message for UpdateHandler's worker thread: download is 1,
 * check is 2 (for both the alarm and the update screen), component check is 4 and activate-version
 * is 5. checkVersion itself posts 3 with a freshly fetched base link. Every posted message raises
 * tasks, and finishTask lowers it, stopping the service with the last start id once none remain.
 * Download progress and cancellation live in static volatile fields, so screens can poll or stop a
 * download without binding. Replies to the update screen go through the Messenger of the latest
 * start that carried one.
 */
package com.zendezo.slideit.rest;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.R;
import com.zendezo.slideit.access.DownloadState;
import com.zendezo.slideit.access.ResponseParser;
import com.zendezo.slideit.access.UpdateActivity;
import com.zendezo.slideit.access.UpdateInfo;
import com.zendezo.slideit.access.UpdatePreference;
import com.zendezo.slideit.text.SlideITUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * Update service: checks the update server for a newer version, downloads it, and serves the
 * component check and the activate-version alarm. The work runs on UpdateHandler, on a worker
 * thread; the service stops when its last task is finished.
 */
public class ServiceUpdate extends Service {

	/** Download progress as a fraction 0..1; negative while no download runs. */
	private static volatile double progress = -1;
	/**
	 * Checked between chunks by downloadUpdate. It is cleared when a new download starts, so an
	 * earlier cancel does not end the new one.
	 */
	private static volatile boolean aborted = false;

	final Object lock = new Object();
	/**
	 * True while a check started by the alarm still has to tell the user; runFollowUp clears it.
	 */
	boolean followUpPending = false;
	/**
	 * Target path and expected checksum of the latest download, both set by downloadUpdate;
	 * onDownloadComplete reads downloadFile.
	 */
	String downloadFile = null;
	String downloadMd5 = null;

	private HandlerThread thread;
	private UpdateHandler handler;
	private Messenger client = null;
	/**
	 * Messages posted but not yet finished, guarded by the service's monitor.
	 */
	private int tasks = 0;
	/**
	 * Newest start id; Android ignores stopSelf with an id older than the latest start.
	 */
	private int lastStartId = 0;

	/**
	 * Returns, for example, 0.25 after 4096 of 16384 bytes. For a download of unknown length it
	 * stays at 0 until the download ends.
	 */
	public static double getProgress() {
		return progress;
	}

	/** Stops a running download; it then ends with -2. */
	public static void cancelDownload() {
		aborted = true;
	}

	/**
	 * Starts the service with the intent after the given delay (ms), by an alarm.
	 */
	public static void startService(Context context, Intent intent, long delay) {
		try {
			// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent with the
			// new extras, and setting the alarm again for it replaces the earlier alarm.
			// RTC_WAKEUP fires at wall-clock time and wakes the device. Any failure is logged, not
			// thrown.
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			PendingIntent pending = PendingIntent.getService(context, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pending);
		} catch (Exception e) {
			Log.e("ServiceUpdate", "Failed startService " + e.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// One worker thread per service instance; the messages run on it one at a time, in order.
		thread = new HandlerThread("ServiceUpdate");
		thread.start();
		handler = new UpdateHandler(this, thread.getLooper());
	}

	@Override
	public void onDestroy() {
		// Quitting the looper discards any messages still queued.
		thread.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		synchronized (this) {
			// Stored first, under the monitor that finishTask also uses, so a task ending at this
			// moment cannot stop the service with an older id.
			lastStartId = startId;
		}
		if (intent != null && intent.hasExtra("com.zendezo.slideit.keymessenger")) {
			// A start without a messenger keeps the previous one, so replies can still go to an
			// earlier caller.
			client = intent.getParcelableExtra("com.zendezo.slideit.keymessenger");
		}
		if ("zendezo.slideit.download".equals(action)) {
			// Reset before posting, so a cancel left over from an earlier download does not end
			// this one, and readers see 0 at once instead of -1.
			aborted = false;
			progress = 0;
			post(1, null);
		} else if ("com.zendezo.slideit.autoupdate".equals(action)
				|| "zendezo.slideit.checkupdate".equals(action)) {
			// A check from the alarm tells the user afterwards; the update screen is told by its
			// messenger.
			followUpPending = "com.zendezo.slideit.autoupdate".equals(action);
			post(2, null);
		} else if ("zendezo.slideit.checkcomponents".equals(action)) {
			post(4, null);
		} else if ("com.zendezo.slideit.activateversion".equals(action)) {
			// intent cannot be null here, since a null intent gives a null action.
			post(5, intent.getExtras());
		} else {
			synchronized (this) {
				// An unknown action still counts as a task and finishes at once, so the service
				// stops if nothing else is queued.
				tasks++;
			}
			finishTask();
		}
		return START_NOT_STICKY;
	}

	private synchronized void post(int what, Object obj) {
		// Counted before the message can run, so the count never drops to zero while work is still
		// queued.
		tasks++;
		handler.obtainMessage(what, obj).sendToTarget();
	}

	/** Ends a task; after the last one the service stops, unless it was started again since. */
	synchronized void finishTask() {
		if (--tasks == 0) {
			stopSelf(lastStartId);
		}
	}

	private void notifyClient(int what) {
		try {
			if (client != null) {
				client.send(Message.obtain(null, what));
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Asks the update server whether a version newer than versionName exists, and keeps the reply.
	 * The update screen gets 0 when the check starts, then 1 for an update, 302 for none and 301
	 * when no reply came.
	 */
	UpdateInfo checkVersion(String versionName, boolean fetchBaseLink, boolean notify) {
		if (notify) {
			notifyClient(0);
		}
		UpdatePreference pref = new UpdatePreference(this);
		HttpRestClient http = new HttpRestClient();
		// Without fetchBaseLink, the empty string sends the lookup straight to the stored base
		// URL.
		String baseLink = fetchBaseLink ? http.fetchBaseLink() : "";
		if (!TextUtils.isEmpty(baseLink)) {
			// A fetched link is posted as message 3, counted as another task, and runs after the
			// current message on the same thread.
			post(3, baseLink);
		} else {
			baseLink = pref.getBaseUrl();
		}
		UpdateInfo info = null;
		try {
			if (!TextUtils.isEmpty(baseLink)) {
				RestRequest request = new RestRequest(new URI(baseLink
						+ "checkversion.php?output=json&version=" + URLEncoder.encode(versionName, "UTF-8")));
				request.addDeviceHeaders(this, true, true);
				RestResponse rs = http.execute(request);
				// Only an HTTP 200 with a body is parsed; any other status leaves info null.
				if (rs != null && rs.getStatusCode() == HttpURLConnection.HTTP_OK && rs.getBody() != null) {
					info = new ResponseParser().parseResponse(rs.getBody());
				}
			}
		} catch (Exception e) {
			Log.e("ServiceUpdate", "Failed checkVersion " + e.getMessage());
		}
		if (info != null) {
			// A failed check leaves the previously stored reply in place.
			pref.saveUpdateResponse(info);
		}
		if (notify) {
			notifyClient(info == null ? 301 : "1".equals(info.getResponse()) ? 1 : 302);
		}
		return info;
	}

	/**
	 * Tells the user of an available update with a notification that opens the update screen.
	 * 
	 * @param info the reply to tell of; null takes the stored one
	 */
	static void runFollowUp(ServiceUpdate service, UpdateInfo info) {
		// Cleared first, so each pending check leads to at most one attempt, even when the method
		// returns early.
		service.followUpPending = false;
		if (info == null) {
			info = new UpdatePreference(service).loadUpdateResponse();
		}
		// Only the response "1" notifies; any other reply returns quietly.
		if (!"1".equals(info.getResponse())) {
			return;
		}
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = new Intent(service, UpdateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pending = PendingIntent.getActivity(service, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String title = service.getString(R.string.txt_update_available);
		Notification.Builder builder;
		// From Android 8 on, notifications need a channel. Creating a channel with an existing id
		// again does nothing harmful, so this runs every time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("update", title,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(service, "update");
		} else {
			builder = new Notification.Builder(service);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download_done).setContentTitle(title)
				.setContentText(info.getUpdateMessage()).setContentIntent(pending).setAutoCancel(true);
		// The string resource id doubles as the notification id, so a later notice replaces the
		// earlier one instead of stacking.
		nm.notify(R.string.txt_update_available, builder.build());
	}

	void setBaseLink(String baseLink) {
		new UpdatePreference(this).saveBaseUrl(baseLink);
	}

	/** The component check after another app was installed: looks for messaging apps. */
	void checkComponents() {
		SlideITUtil.detectMessagingApps(this);
	}

	/** The activate-version alarm: keeps the version right for the licence type it carries. */
	void handleBundle(Bundle bundle) {
		// A missing bundle or key gives licence type 0.
		int licenseType = bundle != null ? bundle.getInt("zendezo.slideit.clienttype", 0) : 0;
		new UpdatePreference(this).saveVersionRight(licenseType);
	}

	/**
	 * Downloads the file of the stored update reply.
	 * 
	 * @return the bytes read (> 0), -2 when cancelled, or another error number
	 */
	int downloadUpdate() {
		UpdatePreference pref = new UpdatePreference(this);
		UpdateInfo info = pref.loadUpdateResponse();
		// The fields are set before the request, so they hold this download's values even when it
		// fails.
		DownloadState path = pref.getAppUpdatePath(false);
		downloadFile = path.filePath;
		downloadMd5 = info.getFileMd5();
		HttpRestClient http = new HttpRestClient();
		int result = -1;
		try {
			// With no download URL there is no response, and the method returns -1.
			HttpResponse response = TextUtils.isEmpty(info.getDownloadUrl()) ? null
					: http.executeGet(info.getDownloadUrl());
			HttpEntity entity = response != null ? response.getEntity() : null;
			if (entity == null) {
				return -1;
			}
			// A non-200 status returns its negative, so 404 gives -404. result is still -1 at that
			// point, so the outer finally sets progress to -1.
			if (response.getStatusLine().getStatusCode() != HttpURLConnection.HTTP_OK) {
				return -response.getStatusLine().getStatusCode();
			}
			long total = entity.getContentLength();
			int count = 0;
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(downloadFile);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					// Checked after each read and before writing it. The inner finally closes both
					// streams, and the outer finally sets progress to -1.
					if (aborted) {
						return result = -2;
					}
					out.write(buf, 0, n);
					count += n;
					// When the length is unknown (getContentLength is negative), progress stays at
					// 0 until the end.
					if (total > 0) {
						progress = (double) count / total;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The path is stored only after the whole stream was written.
			pref.saveDownloadPath(downloadFile);
			// An empty body counts as a failure, -1.
			result = count > 0 ? count : -1;
		} catch (Exception e) {
			Log.e("ServiceUpdate", "Failed downloadUpdate " + e.getMessage());
			// Any exception, including a failed write, gives -3.
			result = -3;
		} finally {
			http.closeConnection();
			// Whatever the exit, the connection closes and progress leaves the running range: 1.0
			// on success and -1 otherwise, so a poller sees the download end.
			progress = result > 0 ? 1.0 : -1;
		}
		return result;
	}

	/** Hands the downloaded file to Android's package installer. */
	void onDownloadComplete() {
		// Opens the file that downloadUpdate last wrote, so it must run after a successful
		// download.
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(new File(downloadFile)),
				"application/vnd.android.package-archive");
		// NEW_TASK is required to start an activity from a service context.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
