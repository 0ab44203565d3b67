/*
 * Starts SlideITIME as Android would in an EditText on a 360 by 640 dp xhdpi screen and checks the
 * keyboard view it shows: its size, its drawing, the service it starts and the text a tap types.
 * startInput calls the framework's private doStartInput by reflection, then creates and starts the
 * input view; startInField adds measuring and layout so the view has real bounds. Key positions
 * come from the keyboard's private layout field, found by the character each key shows.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.inputmethodservice.InputMethodService;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.zendezo.slideit.access.TrialManager;
import com.zendezo.slideit.dataobject.CommonData;
import com.zendezo.slideit.preference.RuntimeState;
import com.zendezo.slideit.rest.ServiceClientRest;
import com.zendezo.slideit.view.KeyboardLayout;
import com.zendezo.slideit.view.ViewKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class SlideITIMETest {
	private EditText field;

	@Before
	public void setUp() {
		// TrialManager and AppPreferences keep static state, so it is reset before each test;
		// otherwise one test's check or cached settings would carry into the next.
		TrialManager.inProgress = false;
		if (TrialManager.peekInstance() != null) {
			TrialManager.peekInstance().release();
		}
		AppPreferences.clearInstance();
	}

	/** Android creating the input method and starting its input view in a text field. */
	private View startInField() throws Exception {
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		field = new EditText(app);
		app.setContentView(field);
		View keyboard = startInput(field).getKeyboardRoot();
		// A measure spec of 0 is UNSPECIFIED, leaving the keyboard to pick its own size, and
		// layout then gives it that size so getWidth and getHeight return it.
		keyboard.measure(0, 0);
		keyboard.layout(0, 0, keyboard.getMeasuredWidth(), keyboard.getMeasuredHeight());
		return keyboard;
	}

	/** Android creating the input method, starting input in the field and showing the input view. */
	static SlideITIME startInput(EditText field) throws Exception {
		SlideITIME ime = Robolectric.buildService(SlideITIME.class).create().get();
		EditorInfo info = new EditorInfo();
		InputConnection connection = field.onCreateInputConnection(info);
		info.packageName = "com.example.notes";
		Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
				InputConnection.class, EditorInfo.class, boolean.class);
		doStartInput.setAccessible(true);
		// Order as in the framework: the connection and editor info are bound first, then the
		// input view is created and started.
		doStartInput.invoke(ime, connection, info, false);
		ime.setInputView(ime.onCreateInputView());
		ime.onStartInputView(info, false);
		return ime;
	}

	private static Point letterKey(View keyboard, char c) throws Exception {
		Field layout = ViewKeyboard.class.getDeclaredField("layout");
		layout.setAccessible(true);
		CommonData letters = CommonData.getInstance();
		// Scans the n_class__ entries of c__, decoding each byte with RuntimeState.charsetName;
		// the index of the one equal to c is the index the layout takes for its key position.
		for (int i = 0; i < letters.n_class__; i++) {
			if (new String(new byte[] {letters.c__[i]}, RuntimeState.charsetName).equals(String.valueOf(c))) {
				return ((KeyboardLayout) layout.get(keyboard)).getKeyPosition(i);
			}
		}
		throw new AssertionError("no key shows " + c);
	}

	@Test
	public void startsInATextFieldWithItsKeyboardJoinedToTheFieldBehindTheCheck() throws Exception {
		View keyboard = startInField();

		assertTrue(keyboard instanceof ViewKeyboard);
		// xhdpi is 2 pixels per dp, so the 360 dp wide screen gives 720 pixels.
		assertEquals(720, keyboard.getWidth());
		Intent service;
		String checks = "";
		// Every started service is collected into the failure message, so a missing
		// ServiceClientRest shows what was started instead.
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			checks += service.getComponent().getClassName() + " ";
		}
		assertTrue(checks, checks.contains(ServiceClientRest.class.getName()));
		Point h = letterKey(keyboard, 'h');
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point 50 ms apart make a tap, which must type the key's
		// letter into the field.
		keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, h.x, h.y, 0));
		keyboard.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, h.x, h.y, 0));
		assertEquals("h", field.getText().toString());
	}

	@Test
	public void drawsTheKeyboardAtThePortraitHeightOfTheSettingsInTheDefaultTheme() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit()
				.putFloat(app.getString(R.string.pref_kbdheightportrait_key), 0.8f).commit();
		// (138 + 26) units × 3 pixels × 0.8 = 393.6, which the view holds as 393.
		View keyboard = startInField();

		// 720 pixels over the 240-unit board give 3 per unit: 138 units of rows and 26 of
		// handle, at 0.8.
		assertEquals(393, keyboard.getHeight());
		Bitmap picture = Bitmap.createBitmap(keyboard.getWidth(), keyboard.getHeight(), Bitmap.Config.ARGB_8888);
		keyboard.draw(new Canvas(picture));
		Bitmap key = BitmapFactory.decodeResource(app.getResources(), R.drawable.key_middle);
		Point q = letterKey(keyboard, 'q');
		// Samples the drawing 30 pixels below the q key's position and expects the centre colour
		// of the key_middle drawable.
		assertEquals(key.getPixel(key.getWidth() / 2, key.getHeight() / 2), picture.getPixel(q.x, q.y + 30));
	}

	@Test
	@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
	public void drawsTheKeyboardAtTheLandscapeHeightAcrossTheWideScreen() throws Exception {
		// No height is stored and setUp cleared AppPreferences, so the default landscape height
		// applies: 164 units × 3 × 0.75 = 369; 640 dp at 2 pixels per dp is 1280 wide.
		View keyboard = startInField();

		assertEquals(1280, keyboard.getWidth());
		// The default landscape height, 0.75, on the same 3 pixels per unit.
		assertEquals(369, keyboard.getHeight());
	}
}
