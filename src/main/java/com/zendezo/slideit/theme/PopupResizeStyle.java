/*
 * A bag of popup-resize values that a reader fills in field by field. BannerPopup draws with
 * width, height, threshold, the two icon heights, colour and background.
 */
package com.zendezo.slideit.theme;

/**
 * Plain mutable holder. Every field starts null or zero until set by the caller.
 */
public final class PopupResizeStyle {
	public String fontName = null;
	public String typefaceId = null;
	public DrawableSet fontParams = null;
	public float letterSpacing = 0.0f;
	public float lineSpacing = 0.0f;
	public float textSize = 0.0f;
	public int gravity = 0;
	// The PopupResize values ThemeParser reads: popup size, drag threshold, icon offsets, colour
	// and background.
	public float width = 0.0f;
	public float height = 0.0f;
	public float threshold = 0.0f;
	/**
	 * BannerPopup uses these as fractions of the popup height where the close and resize marks are
	 * drawn.
	 */
	public float icRightLangClose = 0.0f;
	public float icRightLangResize = 0.0f;
	public int color = 0;
	public DrawableSet background = null;
	
	public PopupResizeStyle() {}
}
