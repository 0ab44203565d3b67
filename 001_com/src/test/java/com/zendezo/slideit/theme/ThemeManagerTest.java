package com.zendezo.slideit.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

	@Test
	public void aStoredThemeThatCannotBeReadFallsBackToTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		AppPreferences.putStringPreference(context, context.getString(R.string.pref_kbdtheme_key),
				"Theme/Gone/ThemeProperties.xml");
		AppPreferences.clearInstance();
		Theme theme = new ThemeManager(context).getCurrentTheme();

		assertEquals("Default", theme.getName());
		AppPreferences.clearInstance();
		assertEquals("", AppPreferences.getInstance(context).keyboardTheme);
	}
}
