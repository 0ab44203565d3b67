/*
 * Drives the keyboard end to end under Robolectric. It starts input on a field, runs the services
 * the keyboard asks for and waits for the licence check, then renders the keyboard to a PNG. Next
 * it taps the key for each character of the text property. Finally it prints the field text, any
 * alert activities that opened, and the latest dialog and toast. Nothing is asserted; the output
 * is meant to be read.
 */
package com.zendezo.slideit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zendezo.slideit.access.TrialManager;
import com.zendezo.slideit.dataobject.CommonData;
import com.zendezo.slideit.dataobject.RectArea;
import com.zendezo.slideit.preference.RuntimeState;
import com.zendezo.slideit.rest.UpdateRun;
import com.zendezo.slideit.server.UpdateServer;
import com.zendezo.slideit.view.KeyboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (the default test run leaves it out): Android's part only. It creates the
 * input method as Android does, starts input on an EditText at phone size, writes
 * target/keyboard.png, taps the keys that show the letters of -Dtext and prints what they did.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class KeyboardStart {
	@Test
	public void start() throws Exception {
		// The server stand-in on this machine, where the setting points the app.
		UpdateServer server = UpdateRun.server();
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		EditText field = new EditText(app);
		app.setContentView(field);
		field.requestFocus();

		// Starts the input method on the focused field; any services it queues are run just below.
		SlideITIME ime = SlideITIMETest.startInput(field);
		// Android runs the services the keyboard asked for (the licence check) and delivers
		// their answers.
		Intent service;
		// Drains the queue one intent at a time, so a service started during another's command is
		// picked up on a later pass.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			// Resolves the class from the intent's component name, so any service type can be
			// built.
			Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(type, service).create().startCommand(0, 1);
		}
		TrialManager gate = TrialManager.peekInstance();
		// Polls up to 250 times, 20 ms apart, draining the main looper between polls: about 5
		// seconds at most. It stops as soon as checkStarted turns false.
		for (int i = 0; i < 250 && gate.checkStarted; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		System.out.println("licence check: " + (gate.checkStarted ? "running" : "refused, code " + gate.errorCode));

		View keyboard = ime.getKeyboardRoot();
		// UNSPECIFIED lets the keyboard choose its own size, and layout then applies it, so the
		// view has a size before it is drawn into the bitmap.
		keyboard.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		keyboard.layout(0, 0, keyboard.getMeasuredWidth(), keyboard.getMeasuredHeight());
		// The bitmap matches the laid-out size; a zero width or height would make createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888);
		keyboard.draw(new Canvas(picture));
		// A relative path, so a target folder must exist under the working directory.
		try (FileOutputStream out = new FileOutputStream("target/keyboard.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("keyboard " + keyboard.getWidth() + "x" + keyboard.getHeight() + " written to target/keyboard.png");

		// Reads the view's private field named layout by reflection; renaming that field breaks
		// this run.
		Field layoutField = keyboard.getClass().getDeclaredField("layout");
		layoutField.setAccessible(true);
		KeyboardLayout layout = (KeyboardLayout) layoutField.get(keyboard);
		CommonData letters = CommonData.getInstance();
		// The text is hello when no -Dtext is given.
		for (char c : System.getProperty("text", "hello").toCharArray()) {
			Point key = null;
			// Space has no letter entry, so key (0, 4) of the layout is tapped at its centre.
			// Example: left 100, right 200, top 300, bottom 360 gives (150, 330).
			if (c == ' ') {
				RectArea space = layout.getKey(0, 4);
				key = new Point((space.left + space.right) / 2, (space.top + space.bottom) / 2);
			}
			// Otherwise scans the n_class__ entries of c__, decoding each byte with the runtime
			// charset, and takes the position of the first case-insensitive match.
			for (int i = 0; i < letters.n_class__ && key == null; i++) {
				String label = new String(new byte[] {letters.c__[i]}, RuntimeState.charsetName);
				if (label.equalsIgnoreCase(String.valueOf(c))) {
					key = layout.getKeyPosition(i);
				}
			}
			// Characters with no key are reported and skipped.
			if (key == null) {
				System.out.println("no key shows '" + c + "'");
				continue;
			}
			tap(keyboard, key.x, key.y);
		}

		System.out.println("field text: \"" + field.getText() + "\"");
		Intent started;
		// Prints each activity started during the run, with its popup title and message extras.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("alert opened: " + started.getComponent().getShortClassName() + " "
					+ started.getStringExtra("com.zendezo.slideit.popuptitle") + ": "
					+ started.getStringExtra("com.zendezo.slideit.popupmsg"));
		}
		server.stop();
		// Only the latest dialog and the latest toast are printed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getMessage());
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * Sends DOWN and UP at the same point, 50 ms apart in event time. It then advances the main
	 * looper by 200 ms and runs what came due, so each tap's effects land before the next tap.
	 */
	private static void tap(View keyboard, int x, int y) {
		long now = SystemClock.uptimeMillis();
		keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}
}
