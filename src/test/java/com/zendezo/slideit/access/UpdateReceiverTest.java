/*
 * Tests the scheduled update check end to end: UpdatePreference sets an alarm, UpdateRun fires it
 * and runs the ServiceUpdate it starts against a local UpdateServer, and the test reads the stored
 * reply, the request headers and the posted notifications. A second test covers the one-shot
 * activate alarm and the preference it writes.
 */
package com.zendezo.slideit.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zendezo.slideit.rest.UpdateRun;
import com.zendezo.slideit.server.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateReceiverTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void scheduledCheckSendsInstallReferrerAndTellsOfNewerVersionOnly() throws Exception {
		UpdateServer server = UpdateRun.server();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Broadcast before the first check, because that request must carry this referrer in its
		// ZENDEZO_Referrer header.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));

		UpdatePreference.scheduleUpdateCheck(app);
		UpdateRun.fireNextAlarm();
		UpdateRun.runStartedService();
		// With no version published, the stored response is "0" and no notification is posted.
		assertEquals("0", new UpdatePreference(app).loadUpdateResponse().getResponse());
		assertEquals("utm_source=store", server.lastRequest.getRequestHeaders().getFirst("ZENDEZO_Referrer"));
		assertEquals("com.zendezo.slideit/1.0/1", server.lastRequest.getRequestHeaders().getFirst("ZENDEZO_User-Agent"));
		assertEquals("1", server.lastRequest.getRequestHeaders().getFirst("Request-Type"));
		// The base URL comes from the slideit.server property that UpdateRun.server sets.
		assertTrue(new UpdatePreference(app).getBaseUrl().startsWith("http://" + System.getProperty("slideit.server") + "/"));
		assertEquals(0, shadowOf(nm).size());

		// fireNextAlarm leaves a repeating alarm set, so this second fire reuses the alarm
		// scheduled at 248.
		server.addVersion("1.1", UpdateRun.file("apk 1.1"), "Version 1.1: faster slides", "2");
		UpdateRun.fireNextAlarm();
		UpdateRun.runStartedService();
		// Stopped here because this class has no @After hook.
		server.stop();

		UpdateInfo info = new UpdatePreference(app).loadUpdateResponse();
		assertEquals("1.1", info.getVersionName());
		assertEquals("Version 1.1: faster slides", info.getUpdateMessage());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Version 1.1: faster slides", shadowOf(notification).getContentText());
		// Tapping the notification opens UpdateActivity.
		assertEquals(UpdateActivity.class.getName(), shadowOf(notification.contentIntent)
				.getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void activateAlarmKeepsVersionRightOnce() throws Exception {
		UpdatePreference.setActivateAlarm(app, 1000, 4);
		UpdateRun.fireNextAlarm();
		UpdateRun.runStartedService();

		// Firing the alarm and running the service stores the version right under "versionrgt" in
		// the updates preferences.
		assertEquals("SharewareActivate_1.0", app.getSharedPreferences("com.zendezo.slideit.updates", 0)
				.getString("versionrgt", ""));
		UpdatePreference.setActivateAlarm(app, 1000, 4);
		// A null next alarm means nothing is left set: once the value is stored, a second call
		// schedules no alarm.
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}
}
