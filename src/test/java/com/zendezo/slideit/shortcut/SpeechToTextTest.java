/*
 * Tests the microphone key and SpeechToText. A recogniser activity is registered with the package
 * manager, the key starts SpeechToText with the keyboard's language, SpeechToText asks the
 * recogniser, and its result is fed back. The InputMethods shadow counts requests to show the
 * input method, which is how the test sees the keyboard come back after the result. The key must
 * show only when a recogniser exists and its setting is on.
 */
package com.zendezo.slideit.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.IBinder;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.zendezo.slideit.R;
import com.zendezo.slideit.SpeechToText;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w240dp-h480dp-port-hdpi", shadows = SpeechToTextTest.InputMethods.class)
public class SpeechToTextTest {
	/**
	 * Key type passed to Keyboard.key for the microphone key.
	 */
	private static final int MIC = 49;
	private static final String RECOGNIZE = "android.speech.action.RECOGNIZE_SPEECH";

	/** Records the input method asking Android to show it again. */
	@Implements(InputMethodManager.class)
	public static class InputMethods extends ShadowInputMethodManager {
		/**
		 * Static and never reset, so speak compares against the count it read before the result.
		 */
		static int shown;

		@Implementation
		protected void showSoftInputFromInputMethod(IBinder token, int flags) {
			shown++;
		}
	}

	private static void installRecognizer() {
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "com.example.voice";
		recognizer.activityInfo.name = "com.example.voice.Recognizer";
		// Without this entry no activity answers the speech action, and the key does not start
		// SpeechToText.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(RECOGNIZE), recognizer);
	}

	/**
	 * Taps the microphone key; Android hides the keyboard and starts SpeechToText, which asks the
	 * recogniser; the recogniser answers with this result (null: cancelled).
	 */
	private static void speak(Keyboard kb, String recognized) throws Exception {
		kb.tap(kb.key(0, MIC));
		// Hides the keyboard, as Android does when the activity opens.
		kb.ime.hideWindow();
		Intent started = shadowOf(kb.ime).getNextStartedActivity();
		assertEquals("eng", started.getStringExtra("com.zendezo.slideit.KeyLanguage"));
		SpeechToText speech = Robolectric.buildActivity(SpeechToText.class, started).setup().get();
		ShadowActivity.IntentForResult asked = shadowOf(speech).getNextStartedActivityForResult();
		assertEquals(RECOGNIZE, asked.intent.getAction());
		assertEquals("en-US", asked.intent.getStringExtra("android.speech.extra.LANGUAGE"));

		// The recognised text comes first in the list; only it is expected in the field.
		Intent result = new Intent().putStringArrayListExtra("android.speech.extra.RESULTS",
				new ArrayList<String>(Arrays.asList(recognized, "other")));
		// A null text answers RESULT_CANCELED with no data.
		shadowOf(speech).receiveResult(asked.intent, recognized != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
				recognized != null ? result : null);
		int shown = InputMethods.shown;
		// CommandReceiver hands the result to the keyboard from its own thread.
		for (int i = 0; i < 500 && InputMethods.shown == shown; i++) {
			Keyboard.idle(0);
			Thread.sleep(5);
		}
		assertTrue(speech.isFinishing());
		// Exactly one request to show the keyboard again.
		assertEquals(shown + 1, InputMethods.shown);
	}

	@Test
	public void theMicrophoneKeyShowsOnlyWithARecognizerAndTheSetting() throws Exception {
		installRecognizer();
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		Point mic = kb.key(0, MIC);
		kb.tap(mic);
		assertEquals(SpeechToText.class.getName(),
				shadowOf(kb.ime).getNextStartedActivity().getComponent().getClassName());

		// Turning the setting off only takes effect after newProcess and a new start.
		kb.ime.getSharedPreferences("prefslideit", 0).edit()
				.putBoolean(kb.ime.getString(R.string.pref_sttshowbutton_key), false).commit();
		Keyboard.newProcess();
		kb.start();
		kb.tap(mic);
		assertNull(shadowOf(kb.ime).getNextStartedActivity());

		// Clearing the preferences returns the setting to its default, so only the removed
		// recogniser keeps the key from starting anything.
		kb.ime.getSharedPreferences("prefslideit", 0).edit().clear().commit();
		shadowOf(kb.ime.getPackageManager()).removeResolveInfosForIntent(new Intent(RECOGNIZE), "com.example.voice");
		Keyboard.newProcess();
		kb.start();
		kb.tap(mic);
		assertNull(shadowOf(kb.ime).getNextStartedActivity());
	}

	@Test
	public void recognizedTextGoesIntoTheFieldAndTheKeyboardShowsAgain() throws Exception {
		installRecognizer();
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		speak(kb, "hello world");
		assertEquals("hello world", kb.text());
	}

	@Test
	public void theRecognizerIsAskedForTheKeyboardsLanguage() {
		installRecognizer();
		// Started directly with "per", it must ask the recogniser for "fa-IR".
		Intent started = new Intent(RuntimeEnvironment.getApplication(), SpeechToText.class)
				.putExtra("com.zendezo.slideit.KeyLanguage", "per");
		SpeechToText speech = Robolectric.buildActivity(SpeechToText.class, started).setup().get();
		assertEquals("fa-IR", shadowOf(speech).getNextStartedActivityForResult().intent
				.getStringExtra("android.speech.extra.LANGUAGE"));
	}

	@Test
	public void aCancelledRecognitionCommitsNothingAndShowsTheKeyboardAgain() throws Exception {
		installRecognizer();
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		kb.type("ok");
		speak(kb, null);
		// The earlier text stays and nothing is added.
		assertEquals("ok", kb.text());
	}
}
