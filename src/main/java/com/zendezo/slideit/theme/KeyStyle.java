/*
 * Builds the styles keys are drawn with. Every factory goes through create, which fixes the
 * colours, the appearances, the pressed background colour and the paddings. The factories differ
 * only in the label size and the pressed-label size. createWithId copies a base style so that
 * per-key changes do not reach the base. The many getters are aliases for the two appearances and
 * the feedback background.
 */
package com.zendezo.slideit.theme;

import android.graphics.Color;

/**
 * How a kind of key is drawn. Sizes are shares of the key height: labelSize for the label,
 * labelFeedbackSize for the label of a pressed key, and longpressSize scales the long-press label
 * into the room the paddings leave. paddingBottom is the label's distance from the key bottom,
 * paddingTop the long-press label's distance from the top and spaceVerticalLabels the gap between
 * the two. The feedback colours and images are those of a pressed key.
 */
public final class KeyStyle {

	public float labelSize;
	public int labelColor;
	public float labelFeedbackSize;
	public int labelFeedbackColor;
	public float longpressSize;
	public int longpressColor;
	public int longpressFeedbackColor;
	public int feedbackColorBackground;
	public float paddingTop;
	public float paddingBottom;
	public float spaceVerticalLabels;

	/**
	 * These four are reached only through the accessors below. The two DrawableSets start null
	 * unless set or copied.
	 */
	private TypefaceSpec labelAppearance;
	private TypefaceSpec longpressAppearance;
	private DrawableSet feedbackBackground;
	private DrawableSet background;

	/**
	 * Takes every value except the two DrawableSets. The parameter order differs from the field
	 * order: the appearances come after longpressFeedbackColor, so callers must follow this
	 * signature.
	 */
	public KeyStyle(float labelSize, int labelColor, float labelFeedbackSize, int labelFeedbackColor,
			float longpressSize, int longpressColor, int longpressFeedbackColor,
			TypefaceSpec labelAppearance, TypefaceSpec longpressAppearance, int feedbackColorBackground,
			float paddingTop, float paddingBottom, float spaceVerticalLabels) {
		this.labelSize = labelSize;
		this.labelColor = labelColor;
		this.labelFeedbackSize = labelFeedbackSize;
		this.labelFeedbackColor = labelFeedbackColor;
		this.longpressSize = longpressSize;
		this.longpressColor = longpressColor;
		this.longpressFeedbackColor = longpressFeedbackColor;
		this.labelAppearance = labelAppearance;
		this.longpressAppearance = longpressAppearance;
		this.feedbackColorBackground = feedbackColorBackground;
		this.paddingTop = paddingTop;
		this.paddingBottom = paddingBottom;
		this.spaceVerticalLabels = spaceVerticalLabels;
	}

	/**
	 * The shared template: white label, yellow when pressed; long-press label light grey at scale
	 * 1.0, white when pressed; default appearances; pressed background rgb(30,136,229); top
	 * padding 0.05, bottom 0.1, label gap 0.05.
	 */
	private static KeyStyle create(float labelSize, float feedbackSize) {
		return new KeyStyle(labelSize, Color.WHITE, feedbackSize, Color.YELLOW, 1.0f,
				Color.LTGRAY, Color.WHITE, TypefaceSpec.getDefault(), TypefaceSpec.getDefault(),
				Color.rgb(30, 136, 229), 0.05f, 0.1f, 0.05f);
	}

	/**
	 * A new style each call, so the caller may change it.
	 */
	public static KeyStyle createDefault() {
		// Same as the letter style: label at 0.5 of the key height, pressed label at 0.6.
		return createLetterStyle();
	}

	/**
	 * Also builds a new style on every call, not a shared one.
	 */
	public static KeyStyle getDefault() {
		return createDefault();
	}

	public static KeyStyle createLetterStyle() {
		// Example: on a key 80 px high the label is 40 px, and 48 px when pressed.
		return create(0.5f, 0.6f);
	}

	public static KeyStyle createButtonStyle() {
		// Buttons keep the same label size when pressed.
		return create(0.4f, 0.4f);
	}

	public static KeyStyle createSymbolStyle(boolean smile) {
		// smile true gives sizes 0.4 and 0.45; false gives 0.45 and 0.55.
		return smile ? create(0.4f, 0.45f) : create(0.45f, 0.55f);
	}

	/**
	 * Unlike the no-argument createDefault, this overload gives the symbol style, not the letter
	 * style.
	 */
	public static KeyStyle createDefault(boolean smile) {
		return createSymbolStyle(smile);
	}

	/**
	 * A copy of base for the key with the given code, so that changing it leaves base alone.
	 */
	public static KeyStyle createWithId(int keyId, KeyStyle base) {
		// Every value comes from base. The appearances and DrawableSets are references shared with
		// base, so changing their contents affects both styles, while replacing them through a
		// setter affects only one.
		KeyStyle style = new KeyStyle(base.labelSize, base.labelColor, base.labelFeedbackSize,
				base.labelFeedbackColor, base.longpressSize, base.longpressColor, base.longpressFeedbackColor,
				base.labelAppearance, base.longpressAppearance, base.feedbackColorBackground,
				base.paddingTop, base.paddingBottom, base.spaceVerticalLabels);
		// The constructor does not take the two DrawableSets, so they are copied here; without
		// these lines the copy would have both null.
		style.feedbackBackground = base.feedbackBackground;
		style.background = base.background;
		return style;
	}

	/**
	 * Alias of createWithId.
	 */
	public static KeyStyle createFrom(int keyId, KeyStyle base) {
		return createWithId(keyId, base);
	}

	public TypefaceSpec getLabelAppearance() {
		return labelAppearance;
	}

	public void setLabelAppearance(TypefaceSpec appearance) {
		labelAppearance = appearance;
	}

	public TypefaceSpec getLongpressAppearance() {
		return longpressAppearance;
	}

	public void setLongpressAppearance(TypefaceSpec appearance) {
		longpressAppearance = appearance;
	}

	public DrawableSet getFeedbackBackground() {
		return feedbackBackground;
	}

	public void setFeedbackBackground(DrawableSet set) {
		feedbackBackground = set;
	}

	public DrawableSet getBackground() {
		return background;
	}

	public void setBackground(DrawableSet set) {
		background = set;
	}

	/**
	 * This getter and the ones below return the same objects as the accessors they call.
	 */
	public TypefaceSpec getTypefaceSpec() {
		return getLabelAppearance();
	}

	public TypefaceSpec getTextStyle() {
		return getLabelAppearance();
	}

	public TypefaceSpec getSubTypefaceSpec() {
		return getLongpressAppearance();
	}

	public TypefaceSpec getSubtitleStyle() {
		return getLongpressAppearance();
	}

	public DrawableSet getDrawableSet() {
		return getFeedbackBackground();
	}
}
