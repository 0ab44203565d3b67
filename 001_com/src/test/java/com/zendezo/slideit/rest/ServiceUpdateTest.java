package com.zendezo.slideit.rest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.zendezo.slideit.access.UpdateReceiver;
import com.zendezo.slideit.server.UpdateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceUpdateTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void checkSendsDeviceHeadersWithInstallReferrer() throws Exception {
		UpdateServer server = UpdateRun.server();
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=store"));
		app.sendBroadcast(new Intent(app, UpdateReceiver.class).setAction("com.zendezo.slideit.autoupdate"));
		shadowOf(Looper.getMainLooper()).idle();
		UpdateRun.runStartedService();
		server.stop();

		Headers headers = server.lastRequest.getRequestHeaders();
		assertEquals("utm_source=store", headers.getFirst("ZENDEZO_Referrer"));
		assertEquals("com.zendezo.slideit/1.0/1", headers.getFirst("ZENDEZO_User-Agent"));
		assertEquals("1", headers.getFirst("Request-Type"));
	}
}
