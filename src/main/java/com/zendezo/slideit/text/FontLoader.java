/*
 * Wraps Typeface.createFromFile so that any failure to read the file as a font gives null rather
 * than an exception.
 */
package com.zendezo.slideit.text;

import android.graphics.Typeface;

import java.io.File;

/**
 * Loads a font file, such as the right-to-left font kept in the app's "fonts" folder.
 */
public final class FontLoader {

	/**
	 * Returns null when the file is not a font that can be read.
	 */
	public static Typeface loadTypeface(File file) {
		try {
			return Typeface.createFromFile(file);
		} catch (Exception e) {
			return null;
		}
	}
}
