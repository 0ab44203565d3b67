/*
 * Holds static defaults and flags shared across screens. The defaults are fixed values, except the
 * extract-view default, which follows RuntimeSettings.isTablet; a device 600 dp wide or more gets
 * true.
 */
package com.zendezo.slideit.preference;

/**
 * Static defaults of the settings, and flags shared across screens.
 */
public final class AppPreferences {
	/** Set to 1 when the settings were reset to their defaults. */
	public static int resetState = 0;

	/** True while the shortcut screen adds a shortcut. */
	public static boolean addingShortcut = false;

	/** Default keyboard height ratio in portrait (1 is the reference height). */
	public static float getDefaultPortraitHeight() {
		return 1f;
	}

	/** Default keyboard height ratio in landscape, where the screen is low. */
	public static float getDefaultLandscapeHeight() {
		return 0.75f;
	}

	/** Tablets have room for the field beside the keyboard, so the extract view is off there. */
	public static boolean isExtractViewOffByDefault() {
		return RuntimeSettings.isTablet();
	}
}
