package com.zendezo.slideit.theme;

/**
 * Plain mutable holder. Every field starts null or zero until set by the caller.
 */
public final class TextStyle2 {
	public String fontName = null;
	public String typefaceId = null;
	public DrawableSet fontParams = null;
	public float letterSpacing = 0.0f;
	public float lineSpacing = 0.0f;
	public float textSize = 0.0f;
	public int gravity = 0;
	
	public TextStyle2() {}
}
