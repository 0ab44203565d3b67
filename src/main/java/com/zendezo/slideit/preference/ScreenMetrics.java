/*
 * Static values are written once the display is known and then read by the layout code. Nothing
 * here recomputes them, so readers always see whatever was stored last.
 */
package com.zendezo.slideit.preference;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and key scale shared by the keyboard layout and its keys. SlideITIME fills it from
 * the display; KeyboardLayout sets the key scale and the pane scale.
 */
public final class ScreenMetrics {
	/** Pixels per unit of the 240-unit reference board that key positions and sizes are given in. */
	public static float density = 1f;
	public static int dpi = DisplayMetrics.DENSITY_DEFAULT;

	/** The keyboard height ratio the user chose, as KeyboardLayout read it. */
	public static float userKeyScale = 1f;

	/** Stretch of the layout across a pane wider than layoutWidth; 1 in a single pane. */
	public static float paneScale = 1f;

	public static int screenWidth;

	/** Width the keys are laid out for: the screen's shorter side. */
	public static int layoutWidth;

	public static boolean sideBarOnRight = false;

	/** A screen wider than the layout width (landscape) shows the layout stretched as a pane. */
	public static boolean isDualPane() {
		// Both conditions are needed: before layoutWidth is set it is 0, and any screen would
		// otherwise count as wider. For example, a 1920 pixel screen with a 1080 pixel layout is
		// dual pane.
		return layoutWidth > 0 && screenWidth > layoutWidth;
	}

	/** Small screens, under 320 density-independent units wide. */
	public static boolean isCompact() {
		// Reads the live configuration rather than the stored widths; 319 dp counts as compact and
		// 320 dp does not.
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 320;
	}
}
