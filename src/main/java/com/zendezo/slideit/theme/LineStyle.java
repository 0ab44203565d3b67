/*
 * An immutable stroke made of a width and a colour; getStrokeWidth returns the same value as
 * getWidth.
 */
package com.zendezo.slideit.theme;

/**
 * A stroke: width and colour. The third constructor value is always -1 and is not kept.
 */
public final class LineStyle {

	private final float width;
	private final int color;

	public LineStyle(float width, int color, float unused) {
		this.width = width;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public float getStrokeWidth() {
		return getWidth();
	}
}
