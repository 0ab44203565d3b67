/*
 * The static fields outlive each rebuild of the keyboard view. isLandscape reads the system
 * configuration on every call, so it follows rotation without anything having to update it.
 */
package com.zendezo.slideit.preference;

import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * State of the keyboard view shared across its rebuilds.
 */
public final class KeyboardState {
	/** Graffiti pad on (landscape), toggled by its key. */
	public static boolean graffiti_switch = false;

	/** Bounds, exclusive, of a keyboard height the user sets by dragging, in pixels. */
	public static int minKeyboardHeight;
	public static int maxKeyboardHeight;

	public static boolean isLandscape() {
		return Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
