/*
 * Shared static flags for language and display. isTablet counts a smallest width of 600 dp or more
 * as a tablet, so a 599 dp device is not one.
 */
package com.zendezo.slideit.preference;

import android.content.res.Resources;

/**
 * Language and display settings in force.
 */
public final class RuntimeSettings {
	/** 1 while the first language is active, 2 for the second. */
	public static int languageMode = 1;
	public static boolean secondLanguageEnabled = false;
	public static boolean needsRefresh = true;

	/** The user's font size factor from the system settings. */
	public static float fontScale = 1f;

	public static boolean isTablet() {
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
