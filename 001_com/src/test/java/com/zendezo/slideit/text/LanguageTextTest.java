package com.zendezo.slideit.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zendezo.slideit.preference.RuntimeSettings;
import com.zendezo.slideit.preference.RuntimeState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTextTest {
	@Test
	public void switchingLanguageSetsTheCharsetOfTheActiveOneAndTheSecondLanguageFlag() {
		LanguageSwitcher.applyLanguage("eng", "heb", 2);
		assertEquals("windows-1255", RuntimeState.charsetName);
		assertEquals(2, RuntimeSettings.languageMode);
		assertTrue(RuntimeSettings.secondLanguageEnabled);

		LanguageSwitcher.applyLanguage("arb", "non", 1);
		assertEquals("windows-1256", RuntimeState.charsetName);
		assertFalse(RuntimeSettings.secondLanguageEnabled);
	}

	@Test
	public void arabicTurnsIntoJoinedFormsForDisplayAndBackForTheEngine() {
		String word = "\u0633\u0644\u0627\u0645";
		String shown = TextConverter.getInstance().toDisplayText(word);

		assertNotEquals(word, shown);
		assertEquals('\ufeb3', shown.charAt(0));
		assertEquals(word, TextConverter.getInstance().toEngineText(shown));
	}
}
