/*
 * Checks that TextConverter turns an Arabic word into different, joined display characters
 * starting with U+FEB3, and that toEngineText gives the original letters back.
 */
package com.zendezo.slideit.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTextTest {
	@Test
	public void arabicTurnsIntoJoinedFormsForDisplayAndBackForTheEngine() {
		String word = "\u0633\u0644\u0627\u0645";
		String shown = TextConverter.getInstance().toDisplayText(word);

		assertNotEquals(word, shown);
		assertEquals('\ufeb3', shown.charAt(0));
		assertEquals(word, TextConverter.getInstance().toEngineText(shown));
	}
}
