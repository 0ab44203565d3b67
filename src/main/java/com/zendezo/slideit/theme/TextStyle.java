/*
 * An immutable banner text style; getSize, getColor and getAppearance are aliases of getSizeRatio,
 * getTextColor and getTypeface.
 */
package com.zendezo.slideit.theme;

/**
 * Banner text: size as a share of the banner height, colour and appearance. The first
 * constructor value is always -1 and is not kept.
 */
public final class TextStyle {

	private final int color;
	private final float size;
	private final TypefaceSpec appearance;

	public TextStyle(float unused, int color, float size, TypefaceSpec appearance) {
		this.color = color;
		this.size = size;
		this.appearance = appearance;
	}

	/**
	 * Example: 0.6 on a 50 px banner gives 30 px text, once the caller multiplies it by the banner
	 * height.
	 */
	public float getSizeRatio() {
		return size;
	}

	public int getTextColor() {
		return color;
	}

	public TypefaceSpec getTypeface() {
		return appearance;
	}

	public float getSize() {
		return getSizeRatio();
	}

	public int getColor() {
		return getTextColor();
	}

	public TypefaceSpec getAppearance() {
		return getTypeface();
	}
}
