/*
 * Drives the settings screen, Preferences, the way a user does and checks what lands in the
 * prefslideit preferences file and what the keyboard's readers then see. The helpers find a
 * setting by its key resource, tap its row through the screen's list adapter, and pick a list
 * choice by its stored value in the dialog that opens. Tests call AppPreferences.clearInstance()
 * before reading back, so the next getInstance starts from a new instance.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.zendezo.slideit.shortcut.Keyboard;
import com.zendezo.slideit.shortcut.ShortCutHelper;
import com.zendezo.slideit.theme.ThemeItem;
import com.zendezo.slideit.theme.ThemeManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	/**
	 * Key resources of every setting the screen must offer; the first test fails naming the key
	 * string of any that is missing.
	 */
	private static final int[] SETTINGS = { R.string.pref_languagefirst_key, R.string.pref_languagesecond_key,
			R.string.pref_kbdtheme_key, R.string.pref_kbdheightportrait_key, R.string.pref_kbdheightlandscape_key,
			R.string.pref_kbdalpha_key, R.string.pref_sttshowbutton_key, R.string.pref_spacesliding_key,
			R.string.pref_spacetapping_key, R.string.pref_autocap_key, R.string.pref_continuetapping_key,
			R.string.pref_solutionsmode_key, R.string.pref_longpresstime_key, R.string.pref_diacriticmode_key,
			R.string.pref_shortcutoption_key, R.string.pref_entermode_key, R.string.pref_directionaldrawstring_key,
			R.string.pref_joiningletters_key, R.string.pref_notificationsound_key,
			R.string.pref_notificationvibrate_key, R.string.pref_displayslide_key, R.string.pref_extractviewmode_key };

	private static SharedPreferences stored() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("prefslideit", Context.MODE_PRIVATE);
	}

	private static Preference setting(Preferences screen, int keyId) {
		return screen.findPreference(screen.getString(keyId));
	}

	/** Taps the entry in the screen's list, as a user does. */
	private static void tap(Preferences screen, Preference entry) {
		// Rows are matched by identity against the adapter's items and clicked at their list
		// position; an entry not in the list is never clicked.
		ListAdapter items = screen.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i) == entry) {
				screen.getListView().performItemClick(null, i, i);
			}
		}
	}

	/**
	 * Opens a list setting and picks the choice with this value. The dialog's dismissal, which
	 * Android posts to the dialog's window, is run here.
	 */
	public static void choose(Preferences screen, int keyId, String value) {
		ListPreference list = (ListPreference) setting(screen, keyId);
		tap(screen, list);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog index comes from the value, so callers name a choice by what is stored rather
		// than by its shown title; a value absent from the list gives index -1.
		shadowOf(dialog).clickOnItem(list.findIndexOfValue(value));
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theInputMethodsSettingsOpenTheScreenWithEachSetting() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		XmlResourceParser method = context.getResources().getXml(R.xml.method);
		// Two next() calls bring the parser onto the root element, whose settingsActivity
		// attribute names the screen Android opens for this input method's settings.
		method.next();
		method.next();
		String settingsActivity = method.getAttributeValue("http://schemas.android.com/apk/res/android",
				"settingsActivity");
		assertEquals(Preferences.class.getName(), settingsActivity);

		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		for (int keyId : SETTINGS) {
			assertNotNull(context.getString(keyId), setting(screen, keyId));
		}
	}

	@Test
	public void aWholeNumberChoiceIsStoredAsTheIntAppPreferencesReads() {
		// A choice with a decimal point, stored as a float, is the keyboard height of SettingsOnKeyboardTest.
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		// A list preference holds its choices as strings, yet the file must hold the int 300,
		// since getInt fails on a stored string.
		choose(screen, R.string.pref_longpresstime_key, "300");

		assertEquals(300, stored().getInt(screen.getString(R.string.pref_longpresstime_key), 0));
		// Dropping the cached instance makes getInstance build a new one, so longPressTime
		// reflects the file rather than earlier state.
		AppPreferences.clearInstance();
		assertEquals(300, AppPreferences.getInstance(screen).longPressTime);
	}

	@Test
	public void aValueOfTheWrongTypeResetsTheSettings() {
		Context context = RuntimeEnvironment.getApplication();
		// Three stored values: a string where the screen expects an int, a float height of 1.3,
		// and a language string of the expected type.
		stored().edit().putString(context.getString(R.string.pref_longpresstime_key), "fast")
				.putFloat(context.getString(R.string.pref_kbdheightportrait_key), 1.3f)
				.putString(context.getString(R.string.pref_languagefirst_key), "arb").commit();

		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();

		// Opening the screen is expected to put the long-press time back to "550", remove the
		// portrait height from the file, and keep "arb" for the first language.
		assertEquals("550", ((ListPreference) setting(screen, R.string.pref_longpresstime_key)).getValue());
		assertFalse(stored().contains(context.getString(R.string.pref_kbdheightportrait_key)));
		assertEquals("arb", ((ListPreference) setting(screen, R.string.pref_languagefirst_key)).getValue());
	}

	@Test
	public void theThemeSettingListsTheThemesAndStoresThePathTheKeyboardReads() {
		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		List themes = new ThemeManager(screen).getThemeList();
		ListPreference setting = (ListPreference) setting(screen, R.string.pref_kbdtheme_key);
		assertEquals(themes.size(), setting.getEntries().length);
		// Index 6 is taken to be the Pink theme; the last assertion confirms it by name after the
		// reader loads the stored properties file path.
		ThemeItem pink = (ThemeItem) themes.get(6);
		assertEquals(pink.getDisplayName(), setting.getEntries()[6]);

		choose(screen, R.string.pref_kbdtheme_key, pink.getPropFilePath());

		AppPreferences.clearInstance();
		assertEquals("Pink", new ThemeManager(screen).getCurrentTheme().getName());
	}

	/** In a new process, the shortcut screen lists, adds and deletes the shortcuts the keyboard saved. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theShortcutScreenOpensFromTheSettingsWithTheSavedShortcuts() throws Exception {
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		ShortCutHelper.add("BRB", "be right back");
		ShortCutHelper.add("TY", "thank you");
		// Finishing input and idling come before newProcess(), so whatever the keyboard saves at
		// the end of input is done before the settings screen opens.
		kb.ime.onFinishInputView(true);
		Keyboard.idle(0);
		Keyboard.newProcess();

		Preferences screen = Robolectric.buildActivity(Preferences.class).setup().get();
		ListAdapter items = screen.getPreferenceScreen().getRootAdapter();
		// The shortcuts entry is found by its title and tapped like any other row; the tap starts
		// ShortCutActivity, whose intent is then built into a real activity.
		for (int i = 0; i < items.getCount(); i++) {
			if (screen.getString(R.string.pref_title_shortcuts).equals(((Preference) items.getItem(i)).getTitle())) {
				tap(screen, (Preference) items.getItem(i));
			}
		}
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShortCutActivity.class.getName(), opened.getComponent().getClassName());
		ShortCutActivity shortcuts = Robolectric.buildActivity(ShortCutActivity.class, opened).setup().get();
		assertEquals(2, shortcuts.getListView().getAdapter().getCount());
		// Adding "omw" and deleting row 0 (BRB) leaves OMW and TY: the typed lowercase name is
		// shown upper-cased and rows stay in alphabetical order.
		ShortCutActivityTest.add(shortcuts, "omw", "on my way", R.id.shortcut_ok_button);
		ShortCutActivityTest.delete(shortcuts, 0);
		assertEquals("OMW", ShortCutActivityTest.row(shortcuts, 0).shortcutView.getText().toString());
		assertEquals("TY", ShortCutActivityTest.row(shortcuts, 1).shortcutView.getText().toString());
	}
}
