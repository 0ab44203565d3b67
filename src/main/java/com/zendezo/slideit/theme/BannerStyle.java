/*
 * Holds the mutable look of the banner in public fields that callers read and overwrite directly.
 * The text style starts at the default, the spacing values start at zero, and the layout ratios
 * start at the defaults below.
 */
package com.zendezo.slideit.theme;

import android.graphics.Color;

/**
 * The look of the banner bar: suggestion separators, the divider beside the close key, the banner
 * text and the ratios that lay out the gesture range. The ratios are shares of the 240-unit
 * board width (offsets, range ends) or of the row height (range top and height); their defaults
 * keep the range where KeyboardLayout builds it.
 */
public final class BannerStyle {

	public LineStyle separatorLine;
	public LineStyle sideSeparatorLine;
	public TextStyle extraStyle;
	public TextStyle textStyle = defaultTextStyle();

	public String separatorImage;
	public String sideSeparatorImage;

	public float size, paddingRight, paddingLeft, paddingBottom, paddingTop;
	public float paddingStateDelete, paddingStateAdd, suggestionGap, minWidthSuggestion;

	public boolean showSeparator = true;
	public boolean showSideSeparator = true;

	public float offsetXRatio = 0.04f;
	public float offsetYRatio = 0.1f;
	/**
	 * With a 26-unit row, the range begins 1 unit down and is 2 units tall.
	 */
	public float rangeHeightRatio = 2f / 26f;
	public float rangeTopRatio = 1f / 26f;
	/**
	 * The range runs from 1 to 32 of the 240 width units, about 0.4% to 13.3% of the board.
	 */
	public float rangeStartRatio = 1f / 240f;
	public float rangeEndRatio = 32f / 240f;
	public float clipStartRatio = 32f / 240f;
	public float clipEndRatio = 32f / 240f;
	public float popupRatio = 1.0f;

	/**
	 * Gives a fresh TextStyle on each call: white text at 0.6 of the banner height, in the default
	 * appearance.
	 */
	public static TextStyle defaultTextStyle() {
		return new TextStyle(-1.0f, Color.WHITE, 0.6f, TypefaceSpec.getDefault());
	}

	/**
	 * Gives the same values as defaultTextStyle, as a separate object.
	 */
	public static TextStyle createExtraStyle() {
		return defaultTextStyle();
	}
}
