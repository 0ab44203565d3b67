/*
 * Test helper shared by the update tests: it starts a local UpdateServer and points the app at it,
 * writes temporary APK files, fires the app's alarms, and runs ServiceUpdate from the intents the
 * app started. runStartedService and waitFor poll on real time while idling the main looper, so
 * work the service posts from other threads gets to run. Calls consume the queued alarm and
 * service intents, so each test must call them in the order the app creates them.
 */
package com.zendezo.slideit.rest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zendezo.slideit.server.UpdateServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Test helper: the local update server, the app's alarms, and ServiceUpdate as Android runs it. */
public final class UpdateRun {

	/** Starts the local server stand-in and points the app's service address at it. */
	public static UpdateServer server() throws Exception {
		// Port 0 lets the server take any free port, which getPort then reports.
		UpdateServer server = new UpdateServer(0);
		// Must be set before the app builds its base URL from this property.
		System.setProperty("slideit.server", "localhost:" + server.getPort());
		return server;
	}

	public static File file(String content) throws Exception {
		File file = File.createTempFile("update", ".apk");
		file.deleteOnExit();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file;
	}

	/** Fires the next alarm the app set; a repeating one stays set. */
	public static ShadowAlarmManager.ScheduledAlarm fireNextAlarm() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// peekNextScheduledAlarm does not remove the alarm; a one-shot one is removed here so it
		// cannot fire twice, while a repeating one stays for the next call.
		if (alarm.interval == 0) {
			alarms.getNextScheduledAlarm();
		}
		alarm.operation.send();
		// Runs the broadcast the alarm sent, which queues the service intent that startService
		// reads.
		shadowOf(Looper.getMainLooper()).idle();
		return alarm;
	}

	/** Starts ServiceUpdate for the next intent the app started it with. */
	public static ServiceUpdate startService() {
		// getNextStartedService consumes the intent, and the assertion fails if the app started
		// another service first.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServiceUpdate.class.getName(), intent.getComponent().getClassName());
		// Calls onStartCommand with flags 0 and start id 1.
		return Robolectric.buildService(ServiceUpdate.class, intent).create().startCommand(0, 1).get();
	}

	/** Runs ServiceUpdate for the next intent the app started it with, until it stops itself. */
	public static void runStartedService() throws Exception {
		ServiceUpdate service = startService();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
	}

	public static void waitFor(BooleanSupplier done) throws Exception {
		// At most 400 polls of 25 ms, about 10 s; it returns without failing if the condition
		// never holds, and each pass idles the main looper so posts from worker threads run.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Runs anything posted after the last poll.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
