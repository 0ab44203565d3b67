package com.zendezo.slideit.access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.licensing.f;
import com.zendezo.slideit.R;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.rest.UpdateRun;
import com.zendezo.slideit.server.UpdateServer;
import com.zendezo.slideit.shortcut.InputHandler;
import com.zendezo.slideit.text.SlideITUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Properties;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TrialAndLicenceTest {
	/** A signature of the right length that no key made. */
	private static final String BAD_SIGNATURE = Base64.getEncoder().encodeToString(new byte[128]);
	private Application app;
	private UpdateServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		TrialManager.inProgress = false;
		if (TrialManager.peekInstance() != null) {
			TrialManager.peekInstance().release();
		}
		server = UpdateRun.server();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("slideit.server");
	}

	@Test
	public void gateRefusesTouchBeforeTheCheckAndShowsTheLicenceAlert() {
		TrialManager gate = TrialManager.getInstance(app);
		InputHandler input = new InputHandler(app);
		input.setAccessGate(gate);

		input.onTouchPressed(null, 0, 10, 10, (byte) 0);
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityPopupAlert.class.getName(), alert.getComponent().getClassName());
		assertEquals(R.layout.viewalert_buy_license, alert.getIntExtra("com.zendezo.slideit.popupview", 0));
		assertEquals(app.getString(R.string.alert_trial_title), alert.getStringExtra("com.zendezo.slideit.popuptitle"));
		assertEquals(app.getString(R.string.alert_trial_body, 0), alert.getStringExtra("com.zendezo.slideit.popupmsg"));
		input.onTouchReleased(0, null, 0, 10, 10, false);
		assertNull(shadowOf(app).getNextStartedActivity());

		gate.startCheck();
		assertTrue(gate.checkAccess(true));
		assertEquals(ServiceClientRest.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void checkWithoutLicenceIsRefusedByTheServer() throws Exception {
		TrialManager gate = TrialManager.getInstance(app);
		gate.startCheck();
		Intent request = shadowOf(app).getNextStartedService();
		runService(request);
		waitFor(() -> !gate.checkStarted);

		assertEquals(316, gate.errorCode);
		assertFalse(gate.checkAccess(false));
		assertFalse(TrialManager.inProgress);
		assertTrue(server.lastRequest.getRequestURI().getQuery().contains("type=1&tid=&deviceid=" + SlideITUtil.getUniqueDeviceId(app)));
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(R.layout.viewalert_buy_license, alert.getIntExtra("com.zendezo.slideit.popupview", 0));
		assertEquals(app.getString(R.string.alert_trialend_body), alert.getStringExtra("com.zendezo.slideit.popupmsg"));

		storeLicense(licenceData("TYPE_FULL", SlideITUtil.getUniqueDeviceId(app), 0), BAD_SIGNATURE);
		gate.startCheck();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(359, gate.errorCode);
		assertFalse(gate.checkAccess(false));
		assertEquals(app.getString(R.string.license_fail_verify),
				shadowOf(app).getNextStartedActivity().getStringExtra("com.zendezo.slideit.popupmsg"));
	}

	@Test
	public void storedLicenceIsRefusedWithTheCodeVerifyGives() throws Exception {
		assertEquals(2, LicenseType.detectLicenseType(app));
		String device = SlideITUtil.getUniqueDeviceId(app);
		long inTenDays = System.currentTimeMillis() + 10 * 86400000L + 60000;
		String[][] cases = {
				{ licenceData("TYPE_DEMO", "otherdevice1234", inTenDays), BAD_SIGNATURE, "357" },
				{ licenceData("TYPE_DEMO", device, inTenDays), BAD_SIGNATURE, "359" },
				{ licenceData("TYPE_DEMO", device, inTenDays), null, "356" },
				{ Base64.getEncoder().encodeToString("no licence".getBytes()), BAD_SIGNATURE, "356" }, };
		for (String[] c : cases) {
			storeLicense(c[0], c[1]);
			TrialManager.inProgress = false;
			TrialManager gate = TrialManager.getInstance(app);
			gate.clearRequestPending(false);
			gate.startCheck();
			assertEquals(Integer.parseInt(c[2]), gate.errorCode);
			assertFalse(gate.checkStarted);
			assertEquals(0, LicenseType.detectLicenseType(app));
		}
		storeLicense(licenceData("TYPE_DEMO", device, inTenDays), BAD_SIGNATURE);
		assertEquals(10, License.load(app, true).getDaysRemaining());
	}

	@Test
	public void deviceKeyRequestWithAndWithoutNetwork() throws Exception {
		Activity popup = showPopup(R.layout.viewalert_activation);
		((EditText) popup.findViewById(R.id.alert_devicekey)).setText("KEY-1234");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		popup.findViewById(R.id.alert_activate).performClick();
		assertEquals(app.getString(R.string.alert_network_conn), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(cm).setActiveNetworkInfo(network);
		popup.findViewById(R.id.alert_activate).performClick();
		runService(shadowOf(app).getNextStartedService());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.license_err_tid), shadowOf(dialog).getMessage());
		assertTrue(server.lastRequest.getRequestURI().getQuery().startsWith("output=json&type=2&tid=KEY-1234&"));
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.license_err_tid),
				((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
	}

	@Test
	public void alertViewsAndTheirHandlers() throws Exception {
		Activity market = showPopup(R.layout.viewalert_buy_license);
		market.findViewById(R.id.alert_market).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.license_not_found),
				((TextView) market.findViewById(R.id.popup_message)).getText().toString());
		assertFalse(((ViewAlertMarket) market.findViewById(R.id.alert_market).getParent()).dialog.isShowing());

		Activity trial = showPopup(R.layout.viewalert_trial);
		trial.findViewById(R.id.alert_retry).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(trial.isFinishing());
		assertEquals(ServiceClientRest.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Activity activation = showPopup(R.layout.viewalert_activation);
		ActivationDialog view = (ActivationDialog) activation.findViewById(R.id.alert_activate).getParent();
		view.finished = false;
		new MainHandler(view).sendEmptyMessage(2);
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.license_err_internet),
				((TextView) activation.findViewById(R.id.popup_message)).getText().toString());
		new MainHandler(view).sendEmptyMessage(1);
		ShadowLooper.idleMainLooper();
		assertTrue(activation.isFinishing());

		new SharewareActivator(app, null).activateShareware();
		String stored = app.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).getString("rgtid", null);
		String key = "slideit" + SlideITUtil.getUniqueDeviceId(app) + "zendezo";
		assertEquals("slideitblkshareware", new f(new byte[20], app.getPackageName(), key).b(stored));
		assertEquals("slideitblkshareware", Settings.System.getString(app.getContentResolver(), "zendezo.slideit.type.rgt"));
	}

	private Activity showPopup(int layout) {
		Intent intent = new Intent(app, ActivityPopupAlert.class).putExtra("com.zendezo.slideit.popupview", layout);
		return Robolectric.buildActivity(ActivityPopupAlert.class, intent).setup().get();
	}

	private void runService(Intent intent) {
		Robolectric.buildService(ServiceClientRest.class, intent).create().startCommand(0, 1);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	private static String licenceData(String type, String device, long expiration) {
		String json = "{\"typeLicense\":\"" + type + "\",\"deviceID\":\"" + device + "\",\"expirationDate\":" + expiration + "}";
		return Base64.getEncoder().encodeToString(json.getBytes());
	}

	private void storeLicense(String data, String sign) throws Exception {
		Properties props = new Properties();
		props.setProperty("data", data);
		if (sign != null) {
			props.setProperty("sign", sign);
		}
		try (FileOutputStream out = new FileOutputStream(new File(app.getDir("license", Context.MODE_PRIVATE), "license.dat"))) {
			props.store(out, "");
		}
		assertNotNull(License.load(app, true));
	}
}
