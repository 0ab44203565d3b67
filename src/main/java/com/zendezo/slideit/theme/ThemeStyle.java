/*
 * Holds three optional key background layers and a scale; the default has no layers and scale 1.
 */
package com.zendezo.slideit.theme;

public final class ThemeStyle {

	public KeyBackgrounds mainLayer = null;
	public KeyBackgrounds altLayer = null;
	public KeyBackgrounds extraLayer = null;
	public float scale = 1.0f;

	public static ThemeStyle createDefault() {
		ThemeStyle style = new ThemeStyle();
		style.mainLayer = null;
		style.altLayer = null;
		style.extraLayer = null;
		style.scale = 1.0f;
		return style;
	}

}
