/*
 * Exercises the trial and licence gate: the keyboard checking with a local update server, licences
 * stored on disk, and the alert popups with their buttons. setUp resets TrialManager's static
 * state and starts the server through UpdateRun; tearDown stops it and clears the slideit.server
 * property. Requests the code hands to Android are only recorded, so runService builds
 * ServiceClientRest with the recorded intent and runs its start command, and UpdateRun.waitFor
 * then waits for the outcome.
 */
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
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.licensing.f;
import com.zendezo.slideit.R;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.rest.UpdateRun;
import com.zendezo.slideit.server.UpdateServer;
import com.zendezo.slideit.text.SlideITUtil;
import com.zendezo.slideit.view.KeyboardLayout;
import com.zendezo.slideit.view.ViewKeyboard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrialAndLicenceTest {
	/** A signature of the right length that no key made. */
	private static final String BAD_SIGNATURE = Base64.getEncoder().encodeToString(new byte[128]);
	private Application app;
	private UpdateServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// inProgress is static and a TrialManager instance may survive from an earlier test, so
		// both are reset before the server starts.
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

	/**
	 * The keyboard as Android starts it in a field: a touch types while the check it started
	 * runs; once the server has refused, a touch is refused and the licence alert opens; the
	 * next start of input starts the check again.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void keyboardTypesWhileTheCheckRunsAndNotOnceTheServerRefused() throws Exception {
		EditText field = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
		SlideITIME ime = Robolectric.buildService(SlideITIME.class).create().get();
		EditorInfo info = new EditorInfo();
		Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
				EditorInfo.class, boolean.class);
		doStartInput.setAccessible(true);
		doStartInput.invoke(ime, field.onCreateInputConnection(info), info, false);
		ime.setInputView(ime.onCreateInputView());
		ime.onStartInputView(info, false);
		View keyboard = ime.getKeyboardRoot();
		keyboard.measure(0, 0);
		keyboard.layout(0, 0, keyboard.getMeasuredWidth(), keyboard.getMeasuredHeight());
		Field layout = ViewKeyboard.class.getDeclaredField("layout");
		layout.setAccessible(true);
		// Key index 0 of the keyboard's private layout gives a point that types one character.
		Point key = ((KeyboardLayout) layout.get(keyboard)).getKeyPosition(0);

		// The first tap types although the check it sets off has not finished.
		tap(keyboard, key);
		assertEquals(1, field.length());
		Intent request;
		// Other services may start first; intents are taken until the ServiceClientRest request
		// appears.
		while (!(request = shadowOf(app).getNextStartedService()).getComponent().getClassName()
				.equals(ServiceClientRest.class.getName())) {
		}
		runService(request);
		TrialManager gate = TrialManager.getInstance(app);
		// The test waits until checkStarted drops, then expects error code 316, no check in
		// progress and a query with type=1, an empty tid and this device's id.
		UpdateRun.waitFor(() -> !gate.checkStarted);
		assertEquals(316, gate.errorCode);
		assertFalse(TrialManager.inProgress);
		assertTrue(server.lastRequest.getRequestURI().getQuery().contains("type=1&tid=&deviceid=" + SlideITUtil.getUniqueDeviceId(app)));

		// Earlier activities are cleared so the next one read is the alert the refused tap opens,
		// carrying the buy-licence layout and the trial-end text as extras.
		shadowOf(app).clearNextStartedActivities();
		tap(keyboard, key);
		assertEquals(1, field.length());
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(R.layout.viewalert_buy_license, alert.getIntExtra("com.zendezo.slideit.popupview", 0));
		assertEquals(app.getString(R.string.alert_trialend_body), alert.getStringExtra("com.zendezo.slideit.popupmsg"));

		// Starting the input view again starts a new check, during which a tap types again.
		ime.onStartInputView(info, false);
		tap(keyboard, key);
		assertEquals(2, field.length());
	}

	private static void tap(View keyboard, Point p) {
		long now = SystemClock.uptimeMillis();
		keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
		// Runs the work the tap posted to the main looper before the caller checks the field and
		// started activities.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void storedLicenceIsRefusedWithTheCodeVerifyGives() throws Exception {
		// With no licence file, detectLicenseType gives 2; each refused licence below must bring
		// it to 0.
		assertEquals(2, LicenseType.detectLicenseType(app));
		String device = SlideITUtil.getUniqueDeviceId(app);
		// Ten days is 864 000 000 ms; the extra 60 000 ms keeps the remainder above ten whole days
		// while the test runs, so getDaysRemaining gives 10.
		long inTenDays = System.currentTimeMillis() + 10 * 86400000L + 60000;
		// Each case is stored data, signature and expected code: another device with a bad
		// signature gives 357, this device with a bad signature 359, no signature 356, and data
		// that is not the JSON 356.
		String[][] cases = {
				{ licenceData("TYPE_DEMO", "otherdevice1234", inTenDays), BAD_SIGNATURE, "357" },
				{ licenceData("TYPE_DEMO", device, inTenDays), BAD_SIGNATURE, "359" },
				{ licenceData("TYPE_DEMO", device, inTenDays), null, "356" },
				{ Base64.getEncoder().encodeToString("no licence".getBytes()), BAD_SIGNATURE, "356" }, };
		for (String[] c : cases) {
			storeLicense(c[0], c[1]);
			TrialManager.inProgress = false;
			TrialManager gate = TrialManager.getInstance(app);
			// Each case gets a fresh inProgress flag and a cleared pending request, so startCheck
			// decides from the stored licence alone: no service starts, checkStarted stays false,
			// checkAccess refuses and opens an activity.
			gate.clearRequestPending(false);
			shadowOf(app).clearNextStartedActivities();
			gate.startCheck();
			assertNull(shadowOf(app).getNextStartedService());
			assertEquals(Integer.parseInt(c[2]), gate.errorCode);
			assertFalse(gate.checkStarted);
			assertFalse(gate.checkAccess(false));
			assertNotNull(shadowOf(app).getNextStartedActivity());
			assertEquals(0, LicenseType.detectLicenseType(app));
		}
		storeLicense(licenceData("TYPE_DEMO", device, inTenDays), BAD_SIGNATURE);
		// License.load still reads the expiry from data whose signature the check refuses.
		assertEquals(10, License.load(app, true).getDaysRemaining());
	}

	@Test
	public void deviceKeyRequestWithAndWithoutNetwork() throws Exception {
		Activity popup = showPopup(R.layout.viewalert_activation);
		((EditText) popup.findViewById(R.id.alert_devicekey)).setText("KEY-1234");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// The active network is saved and removed; with none, the activate button only shows the
		// connection toast and starts no service.
		shadowOf(cm).setActiveNetworkInfo(null);
		popup.findViewById(R.id.alert_activate).performClick();
		assertEquals(app.getString(R.string.alert_network_conn), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());

		shadowOf(cm).setActiveNetworkInfo(network);
		popup.findViewById(R.id.alert_activate).performClick();
		// With the network back, the request runs and the test waits for the error dialog; its
		// text must also reach the popup's message after dismissal.
		runService(shadowOf(app).getNextStartedService());
		UpdateRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.license_err_tid), shadowOf(dialog).getMessage());
		// The query begins with output=json, type=2 and the typed key as tid.
		assertTrue(server.lastRequest.getRequestURI().getQuery().startsWith("output=json&type=2&tid=KEY-1234&"));
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.license_err_tid),
				((TextView) popup.findViewById(R.id.popup_message)).getText().toString());
	}

	@Test
	public void alertViewsAndTheirHandlers() throws Exception {
		Activity market = showPopup(R.layout.viewalert_buy_license);
		// The market button with no licence found shows license_not_found in the popup and closes
		// the market view's dialog.
		market.findViewById(R.id.alert_market).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.license_not_found),
				((TextView) market.findViewById(R.id.popup_message)).getText().toString());
		assertFalse(((ViewAlertMarket) market.findViewById(R.id.alert_market).getParent()).dialog.isShowing());

		Activity trial = showPopup(R.layout.viewalert_trial);
		// Retry finishes the trial popup and starts a new ServiceClientRest request.
		trial.findViewById(R.id.alert_retry).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(trial.isFinishing());
		assertEquals(ServiceClientRest.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		Activity activation = showPopup(R.layout.viewalert_activation);
		// The request goes out and no answer comes within the dialog's time.
		activation.findViewById(R.id.alert_activate).performClick();
		// Advancing the main looper by 60 seconds runs out the activation dialog's wait, giving
		// the internet error text.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(app.getString(R.string.license_err_internet),
				((TextView) activation.findViewById(R.id.popup_message)).getText().toString());
		// A key that the server accepted.
		((ActivationDialog) activation.findViewById(R.id.alert_activate).getParent()).onResult(2);
		ShadowLooper.idleMainLooper();
		assertTrue(activation.isFinishing());

		// The value read from rgtid through f, with a key string built from the device id, must
		// equal the value written to the system setting.
		new SharewareActivator(app, null).activateShareware();
		String stored = app.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).getString("rgtid", null);
		String key = "slideit" + SlideITUtil.getUniqueDeviceId(app) + "zendezo";
		assertEquals("slideitblkshareware", new f(new byte[20], app.getPackageName(), key).b(stored));
		assertEquals("slideitblkshareware", Settings.System.getString(app.getContentResolver(), "zendezo.slideit.type.rgt"));
	}

	private Activity showPopup(int layout) {
		// The popup is built straight from an intent carrying the layout extra, the same extra the
		// keyboard test reads from the alert it starts.
		Intent intent = new Intent(app, ActivityPopupAlert.class).putExtra("com.zendezo.slideit.popupview", layout);
		return Robolectric.buildActivity(ActivityPopupAlert.class, intent).setup().get();
	}

	private void runService(Intent intent) {
		// Flags 0 and start id 1 run one command as if Android had started the service with this
		// intent.
		Robolectric.buildService(ServiceClientRest.class, intent).create().startCommand(0, 1);
	}

	private static String licenceData(String type, String device, long expiration) {
		// The licence JSON with type, device id and expiry in milliseconds, then base64 encoded.
		String json = "{\"typeLicense\":\"" + type + "\",\"deviceID\":\"" + device + "\",\"expirationDate\":" + expiration + "}";
		return Base64.getEncoder().encodeToString(json.getBytes());
	}

	private void storeLicense(String data, String sign) throws Exception {
		Properties props = new Properties();
		props.setProperty("data", data);
		if (sign != null) {
			props.setProperty("sign", sign);
		}
		// Written as a Properties file, license.dat in the app's license directory; with no
		// signature the sign key is simply absent.
		try (FileOutputStream out = new FileOutputStream(new File(app.getDir("license", Context.MODE_PRIVATE), "license.dat"))) {
			props.store(out, "");
		}
		// Each stored case must still load, so refusals come from the check, not from an
		// unreadable file.
		assertNotNull(License.load(app, true));
	}
}
