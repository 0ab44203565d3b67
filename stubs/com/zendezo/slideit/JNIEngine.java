package com.zendezo.slideit;

import com.zendezo.slideit.dataobject.SettingData;

/**
 * Stand-in for the native slide typing engine library, which cannot be had. A plain Java engine
 * computing from its input: the letter tables of each language, the key under a point (from the
 * key positions KeyboardLayout writes into CommonData), the dictionary words that fit a slide
 * path, and the shortcuts.
 */
public final class JNIEngine
{
	/** Per language (eng, heb, arb, per): normal, shifted and long-press letters of the three lines. */
	private static final String[][] LETTERS = {
		{ "qwertyuiop", "asdfghjkl", "zxcvbnm",
		  "QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM",
		  "1234567890", "@#$%&-+()", "*\"':;!?" },
		{ "\u05e7\u05e8\u05d0\u05d8\u05d5\u05df\u05dd\u05e4",
		  "\u05e9\u05d3\u05d2\u05db\u05e2\u05d9\u05d7\u05dc\u05da\u05e3",
		  "\u05d6\u05e1\u05d1\u05d4\u05e0\u05de\u05e6\u05ea\u05e5",
		  "\u05e7\u05e8\u05d0\u05d8\u05d5\u05df\u05dd\u05e4",
		  "\u05e9\u05d3\u05d2\u05db\u05e2\u05d9\u05d7\u05dc\u05da\u05e3",
		  "\u05d6\u05e1\u05d1\u05d4\u05e0\u05de\u05e6\u05ea\u05e5",
		  "12345678", "90@#$%&-+(", ")*\"':;!?/" },
		// The fifth key of the last line is lam-alef. It has no place of its own in windows-1256,
		// so the engine gives it byte 0x83 (U+0192 there), which the keyboard view labels lam-alef
		// and the engine types as lam and alef.
		{ "\u0636\u0635\u062b\u0642\u0641\u063a\u0639\u0647\u062e\u062d\u062c",
		  "\u0630\u0634\u0633\u064a\u0628\u0644\u0627\u062a\u0646\u0645\u0643\u0637",
		  "\u0626\u0621\u0624\u0631\u0192\u0649\u0629\u0648\u0632\u0638\u062f",
		  "\u0636\u0635\u062b\u0642\u0641\u063a\u0639\u0647\u062e\u062d\u062c",
		  "\u0630\u0634\u0633\u064a\u0628\u0644\u0627\u062a\u0646\u0645\u0643\u0637",
		  "\u0626\u0621\u0624\u0631\u0192\u0649\u0629\u0648\u0632\u0638\u062f",
		  "1234567890-", "@#$%&*+()=_/", "\"':;!\u061f\u060c.<>~" },
		{ "\u0636\u0635\u062b\u0642\u0641\u063a\u0639\u0647\u062e\u062d\u062c\u0686",
		  "\u0634\u0633\u064a\u0628\u0644\u0627\u062a\u0646\u0645\u06a9\u06af",
		  "\u0638\u0637\u0698\u0632\u0631\u0630\u062f\u067e\u0648",
		  "\u0636\u0635\u062b\u0642\u0641\u063a\u0639\u0647\u062e\u062d\u062c\u0686",
		  "\u0634\u0633\u064a\u0628\u0644\u0627\u062a\u0646\u0645\u06a9\u06af",
		  "\u0638\u0637\u0698\u0632\u0631\u0630\u062f\u067e\u0648",
		  "1234567890-=", "@#$%&*+()/_", "\"':;!\u061f\u060c.~" } };

	/** Letter key width and the left and right limit of each line, on the 240-unit board. */
	private static final int[] BUTTON_WIDTH = { 22, 22, 18, 18 };
	private static final int[][] LINE_LIMITS = {
		{ 1, 239, 12, 228, 33, 207 },
		{ 1, 207, 1, 239, 12, 228 },
		{ 1, 239, 1, 239, 1, 207 },
		{ 1, 239, 1, 239, 1, 207 } };
	/** Key centre of each line in reference units from the bottom of the board. */
	private static final int[] LINE_Y = { 119, 84, 49 };

	private static final int[] SYMBOL_BUTTONS_PER_LINE = { 10, 9, 7 };
	/** The first line, then two pages of the other two lines. */
	private static final String SYMBOLS = "1234567890" + "@#$%&*-+()!\"':;/" + "_=\\|<>[]{}^~`?,.";
	private static final String[] SMILEYS = { ":-)", ":-(", ";-)", ":-D", ":-P", ":'(", ":-O", ":-*", "<3", "B-)",
			":-/", ":-|", "O:-)", ">:(", ":-$", "XD", "^_^", "-_-", "o_O", ":3", "8-)", ":-X", "=)", "(y)", "\\o/", ":-S" };

	private static String languageFirst = "eng";
	private static String languageSecond = "non";
	private static int languageMode = 1;
	private static String language;
	private static int keyboardHeight;

	private JNIEngine()
	{
	}

	private static int indexOf(String code)
	{
		for(int i = 0; i < LETTERS.length; i++)
		{
			if(LanguageTables.languageCodes[i].equals(code))
			{
				return i;
			}
		}
		return 0;
	}

	public static void setLanguage(String first, String second, int mode)
	{
		languageFirst = first;
		languageSecond = second;
		languageMode = mode;
	}

	/** Makes the language of the current mode the engine's language; the second one if it is set. */
	public static void fillDataLanguage()
	{
		if(languageMode == 2 && languageSecond != null && !"non".equals(languageSecond))
		{
			language = languageSecond;
		}
		else
		{
			language = languageFirst;
		}
	}

	/** Code of the language the engine has loaded, null before the first. */
	public static String getLanguage()
	{
		return language;
	}

	public static String getCharset(String code)
	{
		return LanguageTables.languageLocales[indexOf(code)];
	}

	public static String[] getLetterLines(String code)
	{
		return LETTERS[indexOf(code)];
	}

	public static int getLineY(int line)
	{
		return LINE_Y[line];
	}

	public static int[] getSymbolButtonsPerLine()
	{
		return SYMBOL_BUTTONS_PER_LINE.clone();
	}

	public static String[] getSymbols()
	{
		return SYMBOLS.split("(?!^)");
	}

	public static String[] getSmileys()
	{
		return SMILEYS;
	}

	public static int getPreferenceButtonWidth()
	{
		return BUTTON_WIDTH[indexOf(language)];
	}

	public static SettingData getSettingData()
	{
		int[] limits = LINE_LIMITS[indexOf(language)];
		SettingData data = new SettingData();
		data.line1_limitX = new int[] { limits[0], limits[1] };
		data.line2_limitX = new int[] { limits[2], limits[3] };
		data.line3_limitX = new int[] { limits[4], limits[5] };
		return data;
	}

	public static void setKeyboardHeight(int height)
	{
		keyboardHeight = height;
	}
}
