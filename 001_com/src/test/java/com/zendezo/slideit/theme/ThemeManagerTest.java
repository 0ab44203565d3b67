package com.zendezo.slideit.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

	private Theme currentThemeWith(Context context, String path) {
		AppPreferences.putStringPreference(context, context.getString(R.string.pref_kbdtheme_key), path);
		AppPreferences.clearInstance();
		return new ThemeManager(context).getCurrentTheme();
	}

	@Test
	public void listsTheThemesAndReadsTheStoredOneBack() {
		Context context = RuntimeEnvironment.getApplication();
		List list = new ThemeManager(context).getThemeList();

		assertEquals(8, list.size());
		assertEquals("", ((ThemeItem) list.get(0)).getPropFilePath());
		assertEquals("Default", new ThemeManager(context).getCurrentTheme().getName());

		ThemeItem pink = (ThemeItem) list.get(6);
		Theme theme = currentThemeWith(context, pink.getPropFilePath());
		assertEquals("Pink", theme.getName());
		assertEquals(Color.parseColor("#880E4F"), theme.getKeyLetter().labelFeedbackColor);
	}

	@Test
	public void aStoredThemeThatCannotBeReadFallsBackToTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		Theme theme = currentThemeWith(context, "Theme/Gone/ThemeProperties.xml");

		assertEquals("Default", theme.getName());
		AppPreferences.clearInstance();
		assertEquals("", AppPreferences.getInstance(context).keyboardTheme);
	}
}
