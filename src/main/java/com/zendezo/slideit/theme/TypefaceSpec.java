/*
 * Turns a font name and a style string into style flags and builds an Android Typeface from them
 * on demand. Typefaces are shared through PaintCache under a key made of the font name plus "bold"
 * and/or "italic". Specs that differ only in underline therefore share one entry. Underline is
 * kept as an extra flag bit that the Typeface doesn't carry, and callers read it with isUnderline.
 */
package com.zendezo.slideit.theme;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.zendezo.slideit.text.PaintCache;

public final class TypefaceSpec {

	private String textStyle = null;
	/**
	 * Bit mask of Typeface.BOLD, Typeface.ITALIC and 0x4 for underline.
	 */
	private int styleFlags = 0;
	private String fontName = null;
	private String typefaceId = null;
	
	private static TypefaceSpec defaultInstance = null;
	
	/**
	 * @param fontSpec the font name; an empty one means "default"
	 * @param textStyle a string containing the style bold, italic and/or underline separated by |
	 */
	public TypefaceSpec(String fontSpec, String textStyle) {
		this.fontName = fontSpec;
		this.textStyle = textStyle;
		this.styleFlags = 0;
		
		if (TextUtils.isEmpty(this.fontName)) {
			this.fontName = "default";
		}

		this.typefaceId = this.fontName;
		
		// Styles are found by substring, so order and separator don't matter. "italic|bold" sets
		// both flags and yields the same key as "bold|italic", because bold is appended first.
		if (!TextUtils.isEmpty(this.textStyle)) {
			if (this.textStyle.contains("bold")) {
				this.styleFlags |= Typeface.BOLD;
				this.typefaceId += "bold";
			}
			if (this.textStyle.contains("italic")) {
				this.styleFlags |= Typeface.ITALIC;
				this.typefaceId += "italic";
			}
			if (this.textStyle.contains("underline")) {
				this.styleFlags |= 0x00000004;
			}
		}
	}

	/**
	 * Lazily created shared instance with no text style, also returned as the first element of
	 * getPresets.
	 */
	public static TypefaceSpec getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new TypefaceSpec("default", null);
		}
		
		return defaultInstance;
	}
	
	/**
	 * Create a copy of the presets
	 * @return the preset typeface specs, starting with the default one
	 */
	public static TypefaceSpec[] getPresets() {
		// Only the first entry is shared; the others are new objects on every call. The null and
		// empty styles both leave the flags at 0.
		return new TypefaceSpec[] {
				getDefault(),
				new TypefaceSpec("default", ""),
				new TypefaceSpec("default", "bold"),
				new TypefaceSpec("default", "italic"),
				new TypefaceSpec("default", "underline"),
				new TypefaceSpec("default", "bold|italic"),
				new TypefaceSpec("default", "bold|underline"),
				new TypefaceSpec("default", "italic|underline"),
				new TypefaceSpec("default", "bold|italic|underline"),
				new TypefaceSpec("default", "bold|underline"),
		};
	}
	
	public String getFontName() {
		return this.fontName;
	}
	
	public String getTextStyle() {
		return this.textStyle;
	}
	
	public boolean isBold() {
		if (this.styleFlags > 0) {
			return (this.styleFlags & Typeface.BOLD) == Typeface.BOLD;
		}
		
		return false;
	}
	
	public boolean isItalic() {
		if (this.styleFlags > 0) {
			return (this.styleFlags & Typeface.ITALIC) == Typeface.ITALIC;
		}
		
		return false;
	}

	public boolean isUnderline() {
		if (this.styleFlags > 0) {
			return (this.styleFlags & 0x00000004) == 0x00000004;
		}
		
		return false;
	}	
	
	public Typeface getTypeface() {

		Typeface typeface = PaintCache.getTypeface(this.typefaceId);
				
		if (typeface == null) {
			int style = Typeface.NORMAL;
			if (this.styleFlags > 0) {
				// BOLD_ITALIC needs both bits set; underline alone leaves NORMAL.
				if ((this.styleFlags & (Typeface.BOLD | Typeface.ITALIC)) == (Typeface.BOLD | Typeface.ITALIC)) {
					style = Typeface.BOLD_ITALIC;
				}
				else if (isBold()) {
					style = Typeface.BOLD;
				}
				else if (isItalic()) {
					style = Typeface.ITALIC;
				}
			}
	
			// Names are matched ignoring case, and any other name, such as "default", uses
			// Typeface.DEFAULT. For example, "Serif" with "italic|bold" is cached under
			// "Serifbolditalic" as SERIF in BOLD_ITALIC.
			if (!TextUtils.isEmpty(this.fontName)) {
				if (this.fontName.equalsIgnoreCase("monospace")) {
					typeface = Typeface.create(Typeface.MONOSPACE, style);
				}
				else if (this.fontName.equalsIgnoreCase("sans-serif")) {
					typeface = Typeface.create(Typeface.SANS_SERIF, style);
				}
				else if (this.fontName.equalsIgnoreCase("serif")) {
					typeface = Typeface.create(Typeface.SERIF, style);
				}
				else {
					typeface = Typeface.create(Typeface.DEFAULT, style);
				}
			}
			else {
				typeface = Typeface.create(Typeface.DEFAULT, style);
			}
			
			PaintCache.putTypeface(this.typefaceId, typeface);
		}
		
		return typeface;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		
		builder.append("[ ")
			.append("mFontName=").append(this.fontName).append(" ")
			.append("mTypefaceID=").append(this.typefaceId).append(" ")
			.append("mTextStyle=").append(this.textStyle).append(" ")
			.append("styleFlags=").append(this.styleFlags)
			.append(" ]");
		
		return builder.toString();
	}
}
