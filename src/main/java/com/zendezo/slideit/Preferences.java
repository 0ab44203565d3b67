/*
 * Builds the settings screen from R.xml.preferences over the "prefslideit" file. At run time it
 * fills three list settings: the two languages from LanguageTables and the theme from
 * ThemeManager. The cached AppPreferences is dropped both on entry and on pause.
 */
package com.zendezo.slideit;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.zendezo.slideit.theme.ThemeItem;
import com.zendezo.slideit.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The settings screen. Each setting is stored in the "prefslideit" file under the key and with
 * the type AppPreferences reads, and the keyboard reloads them the next time it starts input.
 */
public final class Preferences extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading first lets AppPreferences reset values of a wrong type before the screen reads them.
		AppPreferences.clearInstance();
		AppPreferences settings = AppPreferences.getInstance(this);
		// Must come before addPreferencesFromResource, so the screen reads and writes prefslideit
		// instead of the default preferences file.
		getPreferenceManager().setSharedPreferencesName("prefslideit");
		addPreferencesFromResource(R.xml.preferences);

		List<String> names = new ArrayList<String>(Arrays.asList(LanguageTables.languageNames));
		List<String> codes = new ArrayList<String>(Arrays.asList(LanguageTables.languageCodes));
		// The second language may be "non" (none); the first may not.
		setChoices(R.string.pref_languagesecond_key, names, codes);
		// With the shown table this is 4. An int argument makes remove drop by index from both
		// lists, which stay parallel.
		int none = codes.indexOf("non");
		names.remove(none);
		codes.remove(none);
		setChoices(R.string.pref_languagefirst_key, names, codes);

		// A theme is stored as the path of its properties file, "" for the default theme.
		List themes = new ThemeManager(this).getThemeList();
		// The language choices were already copied into arrays by setChoices, so reusing these
		// lists does not change them.
		names.clear();
		codes.clear();
		for (Object item : themes) {
			names.add(((ThemeItem) item).getDisplayName());
			codes.add(((ThemeItem) item).getPropFilePath());
		}
		setChoices(R.string.pref_kbdtheme_key, names, codes);

		((CheckBoxPreference) findPreference(getString(R.string.pref_extractviewmode_key)))
				.setChecked(settings.extractViewMode);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard loads the changed settings the next time it starts input.
		AppPreferences.clearInstance();
	}

	private void setChoices(int keyId, List<String> names, List<String> values) {
		// The key must name a ListPreference in the XML, or this cast fails.
		ListPreference preference = (ListPreference) findPreference(getString(keyId));
		preference.setEntries(names.toArray(new String[names.size()]));
		preference.setEntryValues(values.toArray(new String[values.size()]));
	}
}
