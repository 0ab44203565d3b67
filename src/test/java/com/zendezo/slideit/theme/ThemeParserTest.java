/*
 * Parses bundled theme XML from the assets with ThemeParser and checks the values it puts into the
 * letter, symbol, button and banner styles and into the suggestion colours. Input that is not
 * well-formed XML gives the Default theme built in code.
 */
package com.zendezo.slideit.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetManager;
import android.graphics.Color;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThemeParserTest {

	@Test
	public void readsTheDefaultAndABundledThemeIntoTheStyles() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		Theme def = new ThemeParser().parseKeyboardTheme(assets.open("Theme/Default/ThemeProperties.xml"));
		Theme blue = new ThemeParser().parseKeyboardTheme(assets.open("Theme/Blue/ThemeProperties.xml"));

		assertEquals("Default", def.getName());
		assertEquals(Color.WHITE, def.getKeyLetter().labelColor);
		// The Default theme's letter keys have white labels and #FFEB3B as their feedback colour.
		assertEquals(Color.parseColor("#FFEB3B"), def.getKeyLetter().labelFeedbackColor);

		// Blue is expected to carry theme id 3.
		assertEquals(3, blue.getThemeId());
		assertEquals(Color.parseColor("#0D47A1"), blue.getKeyLetter().labelFeedbackColor);
		// The symbol key's label size is a float, checked to within 0.001 of 0.45.
		assertEquals(0.45f, blue.getKeySymbol().labelSize, 0.001f);
		assertEquals(Color.parseColor("#BBDEFB"), blue.getBannerStyle().separatorLine.getColor());
		// The banner's separator line and the second suggestion colour both take #BBDEFB.
		assertEquals(Color.parseColor("#BBDEFB"), blue.getColorSuggestions()[1]);
		// Without a divider element the divider is the separator line.
		assertSame(blue.getBannerStyle().separatorLine, blue.getBannerStyle().sideSeparatorLine);
		// Key 5 gets its own copy of the button style.
		assertEquals(blue.getKeyButton().labelColor, blue.getKeyStyle(5, 0).labelColor);
	}

	@Test
	public void aFileThatDoesNotParseGivesTheCodedDefault() {
		// "<Theme" breaks off inside its first tag, so parsing fails, and the fallback must still
		// fill the key and banner styles.
		Theme theme = new ThemeParser().parseKeyboardTheme(new ByteArrayInputStream("<Theme".getBytes()));

		assertEquals("Default", theme.getName());
		assertNotNull(theme.getKeyStyle(5, 0));
		assertNotNull(theme.getBannerStyle().textStyle);
	}
}
