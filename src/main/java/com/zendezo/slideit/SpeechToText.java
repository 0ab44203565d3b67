/*
 * Runs one recognition round and then closes. onCreate launches the recogniser with a language tag
 * built from the keyboard's three-letter code. onActivityResult keeps the best match in
 * recognizedText. Both the failure path and the result path post message 1 to SpeechToTextHandler.
 * update() turns recognizedText into a broadcast and finishes the activity, so recognizedText must
 * be set before update() runs.
 */
package com.zendezo.slideit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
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

	/**
	 * Created on every onCreate, a recreation included, so a result that arrives after a restart
	 * still has a handler to post to.
	 */
	private SpeechToTextHandler handler = null;
	private String recognizedText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new SpeechToTextHandler(this);
		// A recreated activity already has a recogniser running from its first creation, and
		// starting another would ask the user twice.
		if (savedInstanceState != null)
			return;
		try {
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
			intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
					toLanguageTag(getIntent().getStringExtra("com.zendezo.slideit.KeyLanguage")));
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			Log.e("SpeechToText", "Failed start recognizer " + e.getMessage());
			// Without a recogniser the keyboard must still be shown again, so the message of a
			// finished round is posted while recognizedText is still null.
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked, since request 1 is the only one started here. A
		// cancelled round or an empty result list leaves recognizedText null, which update() sends
		// as command 2.
		if (resultCode == RESULT_OK && data != null) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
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
		// Limits the broadcast to receivers in this app's own package.
		intent.setPackage(getPackageName());
		intent.putExtra("com.zendezo.slideit.KeyCommand", recognizedText != null ? 1 : 2);
		intent.putExtra("com.zendezo.slideit.KeyText", recognizedText);
		sendBroadcast(intent);
		finish();
	}

	/**
	 * The keyboard's three-letter language code as the recogniser's language tag, for example
	 * "eng" gives "en-US" and "per" gives "fa-IR": the locale of the language's country whose
	 * language has the language's name.
	 */
	private static String toLanguageTag(String code) {
		int index = SlideITUtil.indexOfLanguage(code);
		Locale found = Locale.getDefault();
		// Every available locale is scanned, and the last one that matches both the country code
		// and the English language name wins. With no match the device's default locale is kept,
		// so an unmatched code gives, for example, "de-DE" on a German device.
		for (Locale locale : Locale.getAvailableLocales()) {
			if (LanguageTables.countryCodes[index].equals(locale.getCountry())
					&& LanguageTables.languageNames[index].equals(locale.getDisplayLanguage(Locale.ENGLISH)))
				found = locale;
		}
		return found.getLanguage() + "-" + found.getCountry();
	}
}
