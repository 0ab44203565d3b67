/*
 * A lazily built singleton, with class-level synchronisation on getInstance and reset. getInstance
 * copies the engine's letter table for JNIEngine's current language on first use, and reset makes
 * the next call copy it again. Key positions live in static arrays shared by every instance: the
 * setters write through an instance and the getters read statically.
 */
package com.zendezo.slideit.dataobject;

import com.zendezo.slideit.JNIEngine;

import java.nio.charset.Charset;

/**
 * State shared between the engine and the Java side. The instance mirrors the engine's letter
 * table of its current language; reset() drops only that mirror, and getInstance() builds it again
 * from the engine. The key positions and the shortcut preference belong to the engine and outlive
 * a reset; the other values handed in here only a native engine uses, so they are not kept.
 */
public class CommonData
{
	/**
	 * Size of both position arrays and iy_g__, so key indexes must stay below 35.
	 */
	private static final int MAX_KEYS = 35;

	private static CommonData instance;

	private static final int[] kbdKeyX = new int[MAX_KEYS];
	private static final int[] kbdKeyY = new int[MAX_KEYS];

	public static boolean shortcutsEnabled;

	/** Number of letter keys. */
	public byte n_class__;
	/** Key centre y of each letter key, in reference units from the bottom of the board. */
	public int[] iy_g__ = new int[MAX_KEYS];
	/** Letter keys on each of the three lines. */
	public int[] n_keys__ = new int[3];
	/** Normal, shifted and long-press byte of each letter key, in the language's charset. */
	public byte[] c__ = new byte[0];
	/**
	 * Filled together with c__ by initCommonDataLetters.
	 */
	public byte[] d__ = new byte[0];
	public byte[] longpresssymbols = new byte[0];

	private String currentLanguage;

	public static synchronized CommonData getInstance()
	{
		if(instance == null)
		{
			instance = new CommonData();
			// The language is read from the engine only when the instance is created, so a
			// language change needs reset first.
			instance.initCommonDataLetters(JNIEngine.getLanguage());
		}
		return instance;
	}

	public static synchronized void reset()
	{
		instance = null;
	}

	public static void setPrecision(int precision, int tolerance)
	{
	}

	public static void setPreferences(int delayMillis, int shortcutsEnabled, boolean addonEnabled, boolean oobMenuEnabled,
			boolean oobMenuForever, boolean isSpecial, boolean vibrateShortcut)
	{
		// Only the shortcut flag is kept, and any non-zero value means enabled.
		CommonData.shortcutsEnabled = shortcutsEnabled != 0;
	}

	/**
	 * Copies the engine's letter table of the language: three lines of keys, each with its normal,
	 * shifted and long-press letter. An unknown language gets the first language's table.
	 */
	public void initCommonDataLetters(String language)
	{
		// Strings 0 to 2 hold the normal letters, 3 to 5 the shifted ones and 6 to 8 the
		// long-press ones, so the engine must return at least nine.
		String[] lines = JNIEngine.getLetterLines(language);
		Charset charset = Charset.forName(JNIEngine.getCharset(language));
		currentLanguage = language;
		c__ = (lines[0] + lines[1] + lines[2]).getBytes(charset);
		d__ = (lines[3] + lines[4] + lines[5]).getBytes(charset);
		longpresssymbols = (lines[6] + lines[7] + lines[8]).getBytes(charset);
		int key = 0;
		for(int line = 0; line < 3; line++)
		{
			n_keys__[line] = lines[line].length();
			for(int i = 0; i < n_keys__[line]; i++, key++)
			{
				iy_g__[key] = JNIEngine.getLineY(line);
			}
		}
		// Narrowed to a byte, which holds every count up to MAX_KEYS.
		n_class__ = (byte) key;
	}

	public String getCurrentLanguage()
	{
		return currentLanguage;
	}

	public void setCurrentKbdKeyX(int key, int x)
	{
		// Only the array's own bounds apply, so key must be between 0 and 34.
		kbdKeyX[key] = x;
	}

	public void setCurrentKbdKeyY(int key, int yFromBottom)
	{
		kbdKeyY[key] = yFromBottom;
	}

	public static int getCurrentKbdKeyX(int key)
	{
		return kbdKeyX[key];
	}

	public static int getCurrentKbdKeyY(int key)
	{
		return kbdKeyY[key];
	}

	public void setButtonWidth(int width)
	{
	}

	/** The layout has written every key position. */
	public void setOmed()
	{
	}

	public void setGraffBar(short height)
	{
	}
}
