/*
 * Tests the update screen against a real local update server under Robolectric. Each test builds
 * UpdateActivity, runs the ServiceUpdate it starts through UpdateRun, then checks toasts, started
 * intents and the on-screen text. checkAndDownload is the shared path: publish version 1.2, run
 * the check, optionally blank the stored MD5, rewrite or delete the served file, press download,
 * and run the service a second time. The server field is shared between a test and the @After
 * hook, which stops it so no server outlives its test.
 */
package com.zendezo.slideit.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zendezo.slideit.R;
import com.zendezo.slideit.rest.ServiceUpdate;
import com.zendezo.slideit.rest.UpdateRun;
import com.zendezo.slideit.server.UpdateServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Set only by tests that start a server; noNetworkShowsDownloadAlert leaves it null.
	 */
	private UpdateServer server;

	@After
	public void stopServer() {
		// Needed because noNetworkShowsDownloadAlert never starts a server.
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Opens the update screen, lets the service check, and presses download after the server's
	 * file has taken the given content (null: after it was removed).
	 */
	private UpdateActivity checkAndDownload(String served) throws Exception {
		return checkAndDownload(served, true);
	}

	/** As above; without the checksum, the reply the check stored has its MD5 sum blanked. */
	private UpdateActivity checkAndDownload(String served, boolean checksum) throws Exception {
		File file = UpdateRun.file("apk 1.2");
		server = UpdateRun.server();
		server.addVersion("1.2", file, "Version 1.2", "1");
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		// The first service run is the check; the message view must show the server's text before
		// download is pressed.
		UpdateRun.runStartedService();
		assertEquals("Version 1.2", text(activity, R.id.update_message));
		if (!checksum) {
			UpdatePreference pref = new UpdatePreference(app);
			UpdateInfo reply = pref.loadUpdateResponse();
			// Saving replaces the stored reply, so it must happen before the click at 78 for the
			// download to read the blanked sum.
			pref.saveUpdateResponse(new UpdateInfo(reply.getResponse(), reply.getDownloadUrl(), "",
					reply.getUpdateMessage(), reply.getVersionName(), reply.getUpdatePriority()));
		}

		// A null content deletes the file, which failedDownloadSaysSo relies on to make the
		// download fail.
		if (served != null) {
			Files.write(file.toPath(), served.getBytes("UTF-8"));
		} else {
			file.delete();
		}
		activity.findViewById(R.id.update_download).performClick();
		// This second run is the download itself.
		UpdateRun.runStartedService();
		return activity;
	}

	private static String text(UpdateActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void matchingFileIsHandedToInstaller() throws Exception {
		UpdateActivity activity = checkAndDownload("apk 1.2");

		assertEquals(app.getString(R.string.txt_download_success), ShadowToast.getTextOfLatestToast());
		// The installer intent must carry the APK MIME type and point at a file holding exactly
		// the served bytes.
		Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("apk 1.2", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8"));
		// Moves the main looper's clock on 1.2 s so posts delayed on it run; only then does the
		// percentage read 100% and the screen finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals("100%", text(activity, R.id.download_percent));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongMd5OpensInstallPopup() throws Exception {
		// "damaged" is written after the check, so its sum differs from the one the check stored.
		assertInstallPopup(checkAndDownload("damaged"));
	}

	@Test
	public void replyWithoutMd5OpensInstallPopup() throws Exception {
		UpdateActivity activity = checkAndDownload("apk 1.2", false);

		assertInstallPopup(activity);
		// No toast at all: a missing sum goes to the install popup without the success toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	private void assertInstallPopup(UpdateActivity activity) {
		// Pops the next started intent, so a second call would see a later one.
		Intent popup = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ActivityPopupAlert.class.getName(), popup.getComponent().getClassName());
		assertEquals(R.layout.viewalert_install, popup.getIntExtra("com.zendezo.slideit.popupview", 0));
		assertEquals(app.getString(R.string.txt_download_errmd5sum), popup.getStringExtra("com.zendezo.slideit.popupmsg"));
	}

	/** A slow download whose percentage comes twice at each step goes on; only a stall ends the screen. */
	@Test
	public void slowDownloadKeepsTheScreen() throws Exception {
		server = UpdateRun.server();
		server.addVersion("1.2", UpdateRun.file("apk 1.2"), "Version 1.2", "1");
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		UpdateRun.runStartedService();
		activity.findViewById(R.id.update_download).performClick();
		// ServiceUpdate.progress is static, so setDouble takes null; the download service started
		// by the click is never run here, so only these writes move the percentage.
		Field progress = ServiceUpdate.class.getDeclaredField("progress");
		progress.setAccessible(true);
		// Each value is held for two 1.2 s looper steps, so equal readings follow each other; the
		// last, 0.4, shows as "40%".
		for (double read : new double[] { 0.1, 0.1, 0.2, 0.2, 0.3, 0.3, 0.4, 0.4 }) {
			progress.setDouble(null, read);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		}
		assertEquals("40%", text(activity, R.id.download_percent));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		UpdateActivity activity = checkAndDownload(null);

		// The failure toast adds the error code on its own line, and no installer is started.
		assertEquals(app.getString(R.string.txt_download_fail) + "\nError -404", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
	}

	@Test
	public void cancelAbortsDownload() throws Exception {
		server = UpdateRun.server();
		// 16,000,000 NUL chars encode to 16,000,000 bytes in UTF-8, so the download is still
		// running when cancel is pressed.
		server.addVersion("1.2", UpdateRun.file(new String(new char[16000000])), "Version 1.2", "1");
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		UpdateRun.runStartedService();
		activity.findViewById(R.id.update_download).performClick();
		// Unlike runStartedService this does not wait, so the cancel click at 154 lands
		// mid-download.
		ServiceUpdate service = UpdateRun.startService();
		activity.findViewById(R.id.download_cancel).performClick();
		// The service must stop itself after the cancel before the abort toast can be checked.
		UpdateRun.waitFor(() -> shadowOf(service).isStoppedBySelf());

		assertEquals(app.getString(R.string.txt_download_abort), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noUpdateSaysSoAfterWait() throws Exception {
		// The server publishes no version, so the check finds none.
		server = UpdateRun.server();
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class).setup().get();
		UpdateRun.runStartedService();
		assertEquals(app.getString(R.string.txt_update_validating), text(activity, R.id.update_message));

		// Only after 30 s of looper time does the message change to "none" and the download button
		// go away.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(app.getString(R.string.txt_update_none), text(activity, R.id.update_message));
		assertEquals(View.GONE, activity.findViewById(R.id.update_download).getVisibility());
	}

	@Test
	public void noNetworkShowsDownloadAlert() {
		// A null active network makes the screen show its alert and start no service.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(UpdateActivity.class).setup();

		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(app.getString(R.string.txt_alert_nointernet),
				((TextView) alert.findViewById(R.id.alert_download_text)).getText().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
