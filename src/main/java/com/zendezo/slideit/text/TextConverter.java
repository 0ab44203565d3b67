/*
 * Keeps one shared pair of ICU shapers, one joining base letters into their display forms and one
 * undoing it. Both work in logical order and let the result differ in length from the input. Null,
 * empty or unshapeable text comes back unchanged.
 */
package com.zendezo.slideit.text;

import android.icu.text.ArabicShaping;
import android.icu.text.ArabicShapingException;

/**
 * Converts Arabic and Persian text between the engine's base letters and the shaped display
 * forms, with the platform's ICU shaper.
 */
public final class TextConverter {
	private static TextConverter instance;

	private final ArabicShaping toDisplay = new ArabicShaping(ArabicShaping.LETTERS_SHAPE
			| ArabicShaping.LENGTH_GROW_SHRINK | ArabicShaping.TEXT_DIRECTION_LOGICAL);
	private final ArabicShaping toEngine = new ArabicShaping(ArabicShaping.LETTERS_UNSHAPE
			| ArabicShaping.LENGTH_GROW_SHRINK | ArabicShaping.TEXT_DIRECTION_LOGICAL);

	/**
	 * Builds the instance lazily; synchronized so that two threads calling at once cannot each
	 * build one.
	 */
	public static synchronized TextConverter getInstance() {
		if (instance == null) {
			instance = new TextConverter();
		}
		return instance;
	}

	/** Base letters to their joined display forms; text that cannot be shaped is kept. */
	public String toDisplayText(String text) {
		return convert(toDisplay, text);
	}

	/** Display forms back to the base letters the engine's charset holds. */
	public String toEngineText(String text) {
		return convert(toEngine, text);
	}

	private static String convert(ArabicShaping shaping, String text) {
		// Null and empty strings skip the shaper, so callers may pass either.
		if (text == null || text.length() == 0) {
			return text;
		}
		try {
			return shaping.shape(text);
		} catch (ArabicShapingException e) {
			return text;
		}
	}
}
