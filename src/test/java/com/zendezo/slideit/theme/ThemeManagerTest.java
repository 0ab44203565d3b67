/*
 * Checks how ThemeManager picks the current theme from the stored theme preference. A stored path
 * that cannot be read gives the Default theme and resets the preference to the empty string. A
 * folder under the app's private "theme" directory, whose properties file is named after the
 * folder, appears in the theme list and, once chosen, supplies its own images.
 */
package com.zendezo.slideit.theme;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

	@Test
	public void aStoredThemeThatCannotBeReadFallsBackToTheDefault() {
		Context context = RuntimeEnvironment.getApplication();
		AppPreferences.putStringPreference(context, context.getString(R.string.pref_kbdtheme_key),
				"Theme/Gone/ThemeProperties.xml");
		// Clearing the cached AppPreferences makes the next read see the path just stored.
		AppPreferences.clearInstance();
		Theme theme = new ThemeManager(context).getCurrentTheme();

		assertEquals("Default", theme.getName());
		AppPreferences.clearInstance();
		// Reading the preferences again shows that the unreadable path was replaced by "".
		assertEquals("", AppPreferences.getInstance(context).keyboardTheme);
	}

	/** A theme folder of the app whose properties file has its own name takes its images from its folder. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aFolderThemeTakesItsImagesFromItsOwnFolder() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File folder = new File(context.getDir("theme", Context.MODE_PRIVATE), "Mine");
		new File(folder, "drawable").mkdirs();
		try (InputStream blue = context.getAssets().open("Theme/Blue/ThemeProperties.xml")) {
			// The Blue theme's properties are copied under the folder's own name, Mine.xml, which
			// makes the folder a theme.
			Files.copy(blue, new File(folder, "Mine.xml").toPath());
		}
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(folder, "drawable/ic_enter.png"))) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The folder theme is expected at index 8 of the theme list.
		ThemeItem mine = (ThemeItem) new ThemeManager(context).getThemeList().get(8);
		AppPreferences.putStringPreference(context, context.getString(R.string.pref_kbdtheme_key), mine.getPropFilePath());
		AppPreferences.clearInstance();
		Theme theme = new ThemeManager(context).getCurrentTheme();

		assertEquals("Blue", theme.getName());
		// The drawable for id 28 comes from the folder's red ic_enter.png, so pixel (4, 4) is red;
		// the name still comes from the copied Blue properties.
		Bitmap enter = ((BitmapDrawable) theme.getDrawableById(context.getResources(), 28)).getBitmap();
		assertEquals(Color.RED, enter.getPixel(4, 4));
		// Cleared again so that later tests do not see this theme's cached preferences.
		AppPreferences.clearInstance();
	}
}
