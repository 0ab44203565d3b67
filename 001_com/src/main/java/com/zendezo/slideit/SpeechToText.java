package com.zendezo.slideit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zendezo.slideit.text.SlideITUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Asks the system's speech recogniser for text in the keyboard's language, and sends the result
 * to the keyboard (CommandReceiver), which commits it and shows itself again.
 */
public final class SpeechToText extends Activity {
	/** Action of the intent the keyboard's CommandReceiver receives. */
	public static final String ACTION_COMMAND = "com.zendezo.slideit.command";

	private SpeechToTextHandler handler = null;
	private String recognizedText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new SpeechToTextHandler(this);
		if (savedInstanceState != null)
			return;
		try {
			Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
			intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
			intent.putExtra("android.speech.extra.LANGUAGE",
					toLanguageTag(getIntent().getStringExtra("com.zendezo.slideit.KeyLanguage")));
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			Log.e("SpeechToText", "Failed start recognizer " + e.getMessage());
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
			if (results != null && !results.isEmpty())
				recognizedText = results.get(0);
		}
		handler.sendEmptyMessage(1);
	}

	/**
	 * Sends the recognised text to the keyboard: command 1 commits it and shows the keyboard,
	 * command 2 (no text) only shows the keyboard.
	 */
	final void update() {
		Intent intent = new Intent(ACTION_COMMAND);
		intent.setPackage(getPackageName());
		intent.putExtra("com.zendezo.slideit.KeyCommand", recognizedText != null ? 1 : 2);
		intent.putExtra("com.zendezo.slideit.KeyText", recognizedText);
		sendBroadcast(intent);
		finish();
	}

	/**
	 * The keyboard's three-letter language code as the recogniser's language tag, for example
	 * "eng" gives "en-US" and "arb" gives "ar-SA" (a locale of the language's country).
	 */
	private static String toLanguageTag(String code) {
		String country = LanguageTables.countryCodes[SlideITUtil.indexOfLanguage(code)];
		Locale found = null;
		for (Locale locale : Locale.getAvailableLocales()) {
			if (!country.equals(locale.getCountry()))
				continue;
			try {
				if (locale.getISO3Language().equals(code))
					return locale.getLanguage() + "-" + country;
			} catch (Exception e) {
			}
			if (found == null)
				found = locale;
		}
		if (found == null)
			found = Locale.getDefault();
		return found.getLanguage() + "-" + found.getCountry();
	}
}
