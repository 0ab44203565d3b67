/*
 * Index i of every language array describes the same language, e.g. "arb" at index 2 pairs with
 * "Arabic", windows-1256 and "SA". A new language therefore needs an entry at the same position in
 * each array.
 */
package com.zendezo.slideit;

/**
 * Static tables of the languages the keyboard handles, all parallel to languageCodes. Entry 0 is
 * the fallback for an unknown code, and "non" stands for no second language.
 */
public final class LanguageTables
{
	public static final String[] languageCodes = { "eng", "heb", "arb", "per", "non" };

	public static final String[] languageNames = { "English", "Hebrew", "Arabic", "Persian", "None" };

	/** Single-byte charset names: the engine and the key labels carry one byte per letter. */
	public static final String[] languageCharsets = { "windows-1252", "windows-1255", "windows-1256", "windows-1256", "windows-1252" };

	/**
	 * Empty for "non", which has no country.
	 */
	public static final String[] countryCodes = { "US", "IL", "SA", "IR", "" };

	/** Label of the language key. */
	public static final String[] languageSymbols = { "EN", "\u05e2\u05d1", "\u0639", "\u0641\u0627", "" };

	/**
	 * Colours of the candidate words by colour index: 0 a word, 1 the first word, 6 the selected
	 * word, 9 the default.
	 */
	public static final int[] defaultWordColors = { 0xFFFFFFFF, 0xFFFFD54F, 0xFFB0BEC5, 0xFF81D4FA, 0xFFA5D6A7,
			0xFFFFAB91, 0xFF4FC3F7, 0xFFCE93D8, 0xFFEF9A9A, 0xFFEEEEEE };

	/**
	 * Same array object as defaultWordColors, so changing an element of one changes all three.
	 */
	public static final int[] defaultSuggestionColors = defaultWordColors;

	public static final int[] languageColors = defaultWordColors;
}
