/*
 * Keeps shared, lazily created Paint objects and a typeface map for drawing text and strokes. Each
 * getter builds its Paint once and returns that same instance afterwards. The text, label,
 * center-text, solid and dashed-line getters re-apply color, size or style on every call. The
 * highlight, outline and dashed-outline paints keep the theme values from their first creation
 * until clearCache drops them. applyTextStyle sets underline, typeface and fake bold, and uses a
 * font from the private "fonts" directory when init found the current language to be "heb", "arb"
 * or "per". Because instances are shared, one caller's changes carry over to the next caller.
 */
package com.zendezo.slideit.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.preference.RuntimeSettings;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.LineStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.TypefaceSpec;
import com.zendezo.slideit.view.KeyboardLayout;

import java.io.File;
import java.util.HashMap;

public final class PaintCache {

	private static Paint textPaint = null;
	private static Paint labelPaint = null;
	private static Paint highlightPaint = null;
	private static Paint centerTextPaint = null;
	private static Paint outlinePaint = null;
	private static Paint dashedOutlinePaint = null;
	private static Paint dashedLinePaint = null;
	private static Paint solidPaint = null;
	/**
	 * Maps a key to a Typeface. Only "typefaceRightLang" is used in this class. The map is null
	 * until putTypeface first runs.
	 */
	private static HashMap typefaceMap = null;
	/**
	 * Set by init and needed to find the fonts directory and to read preferences. While it is
	 * null, no right-to-left font can be loaded.
	 */
	private static Context appContext = null;
	/**
	 * Decided in init and switched off by applyTextStyle when no right-to-left font can be loaded,
	 * so later calls skip the directory scan.
	 */
	private static boolean rightToLeftFontsEnabled = false;

	/**
	 * Scale stroke width depending on settings
	 * 
	 * @return Width for Theme-stroke
	 */
	private static float scaleStrokeWidth(float baseSize) {
		// Enlarges the stroke only when the user key scale exceeds KeyboardLayout.scaleFactor, and
		// ignores font scales outside 0.4 to 3.0. For example, a userKeyScale of 1.5 against a
		// scaleFactor of 1.0 gives 1.65, and with fontScale 1.2 and base 3 that becomes 5.94. The
		// result is clamped to 2 to 10 on phones and 3.5 to 16 on tablets.
		float sizeFactor = 1.0f;
		float currentScale = ScreenMetrics.userKeyScale;

		// Get factor
		if (currentScale > KeyboardLayout.scaleFactor) {
			sizeFactor = (currentScale / KeyboardLayout.scaleFactor) * 1.1f;
		}

		float fontFactor = 1.0f;
		float fontScale = RuntimeSettings.fontScale;
		if (fontScale >= 0.4 && fontScale <= 3.0f) {
			fontFactor = fontScale;
		}

		// Scale pen size depending on screen scale and font scale
		float scaledPenSize = sizeFactor * (fontFactor * baseSize);

		float maxStrokeSize = 10.0f;
		float minStrokeSize = 2.0f;

		if (RuntimeSettings.isTablet()) {
			maxStrokeSize = 16.0f;
			minStrokeSize = 3.5f;
		}

		// Trim end values
		if (scaledPenSize < minStrokeSize) {
			scaledPenSize = minStrokeSize;
		}
		if (scaledPenSize > maxStrokeSize) {
			scaledPenSize = maxStrokeSize;
		}
		return scaledPenSize;
	}

	/**
	 * Create a new paint object for a dotted black outline
	 */
	public static final Paint createDashedPaint() {
		// Returns a new Paint on every call, drawing 2-pixel dashes with 2-pixel gaps.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 2, 2 }, 0.0f);
		Paint dashedPaint = new Paint();
		dashedPaint.setAntiAlias(true);
		dashedPaint.setStyle(Paint.Style.STROKE);
		dashedPaint.setPathEffect(dashPathEffect);
		dashedPaint.setStrokeWidth(1.0f);
		dashedPaint.setColor(Color.BLACK);
		return dashedPaint;
	}

	/**
	 * Cached centered text paint
	 */
	public static final Paint getTextPaint(float textSizeDecimal, int color, TypefaceSpec spec) {
		// The same instance comes back on every call, so its color, size and style are those of
		// the latest caller.
		if (textPaint == null) {
			textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			textPaint.setStyle(Paint.Style.FILL);
			textPaint.setTextAlign(Paint.Align.CENTER);
		}
		textPaint.setColor(color);
		textPaint.setTextSize(textSizeDecimal);

		PaintCache.applyTextStyle(textPaint, spec);
		return textPaint;
	}

	/**
	 * New centered text paint, not cached
	 */
	public static final Paint createTextPaint(float textSize, int color, boolean bAntiAlias, TypefaceSpec spec) {
		// Builds a fresh Paint on each call, for callers that need their settings to stay put.
		Paint textPaint = new Paint(bAntiAlias ? Paint.ANTI_ALIAS_FLAG : 0);
		textPaint.setColor(color);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		PaintCache.applyTextStyle(textPaint, spec);
		return textPaint;
	}

	public static final Paint getSolidPaint(int color) {
		if (solidPaint == null) {
			solidPaint = new Paint();
		}
		solidPaint.setColor(color);
		return solidPaint;
	}

	public static final Paint getDashedLinePaint(LineStyle style) {
		if (dashedLinePaint == null) {
			dashedLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 2, 2 }, 0.0f);
			dashedLinePaint.setPathEffect(dashPathEffect);
			dashedLinePaint.setStyle(Paint.Style.STROKE);
		}
		// A null style keeps the color and width from the previous call.
		if (style != null) {
			dashedLinePaint.setColor(style.getColor());
			dashedLinePaint.setStrokeWidth(style.getWidth());
		}
		return dashedLinePaint;
	}

	public static final Paint getHighlightPaint(Theme theme) {
		// The theme is read only when the paint is first built; later theme arguments are ignored
		// until clearCache.
		if (highlightPaint == null) {
			highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			int color = Color.BLUE;
			float strokeWidth = 3.0f;
			if (theme != null && theme.getSlideLetterPaint() != null) {
				LineStyle penStyle = theme.getSlideLetterPaint();
				color = penStyle.getColor();
				strokeWidth = penStyle.getWidth();
			}
			highlightPaint.setColor(color);
			highlightPaint.setStyle(Paint.Style.STROKE);
			highlightPaint.setStrokeJoin(Paint.Join.ROUND);
			highlightPaint.setStrokeCap(Paint.Cap.ROUND);
			highlightPaint.setStrokeWidth(scaleStrokeWidth(strokeWidth));
		}
		return highlightPaint;
	}

	/**
	 * Text paint colored from the theme's suggestion colors
	 */
	public static final Paint getCenterTextPaint(Theme theme, float textSizeDecimal, int index, int letterStyle) {
		if (centerTextPaint == null) {
			centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerTextPaint.setStyle(Paint.Style.FILL);
			centerTextPaint.setTextAlign(Paint.Align.CENTER);
		}
		if (theme != null) {
			int[] color = theme.getColorSuggestions();
			TypefaceSpec spec = theme.getSuggestionStyle(letterStyle);
			if (color != null && index >= 0 && index < color.length) {
				// In an italic suggestion style, indexes 0, 1 and 3 take color slot 9 instead of
				// their own. If slot 9 is missing, the exception is swallowed and the previous
				// color stays.
				if (spec != null && spec.isItalic()) {
					if (index != 0 && index != 1 && index != 3) {
						centerTextPaint.setColor(color[index]);
					} else // load default suggestions color
					{
						if (theme != null) {
							try {
								centerTextPaint.setColor(theme.getColorSuggestions()[9]);
							} catch (Exception ex) {
							}
						}
					}
				} else {
					centerTextPaint.setColor(color[index]);
				}
			}
			PaintCache.applyTextStyle(centerTextPaint, spec);
		} else {
			// Without a theme the index picks from LanguageTables.languageColors, and an index out
			// of range keeps the previous color.
			if (index >= 0 && index < LanguageTables.languageColors.length) {
				centerTextPaint.setColor(LanguageTables.languageColors[index]);
			}
			PaintCache.applyTextStyle(centerTextPaint, TypefaceSpec.getDefault());
		}
		centerTextPaint.setTextSize(textSizeDecimal);
		return centerTextPaint;
	}

	public static Typeface getTypeface(String key) {
		if (typefaceMap != null) {
			return (Typeface) typefaceMap.get(key);
		}
		return null;
	}

	/**
	 * The right-to-left decision is made only here, so it reflects the language and mode at the
	 * time of this call.
	 */
	public static void init(Context context) {
		appContext = context;
		PaintCache.rightToLeftFontsEnabled = isRightToLeftLanguage();
	}

	private static final void applyTextStyle(Paint paint, TypefaceSpec spec) {
		try {
			if (spec != null) {
				paint.setUnderlineText(spec.isUnderline());

				Typeface type = null;
				// In right-to-left mode the font comes from the cache or from the first file in the
				// private fonts directory; without one, the spec's typeface is used.
				if (PaintCache.rightToLeftFontsEnabled) {
					try {
						type = PaintCache.getTypeface("typefaceRightLang");

						if (type == null && appContext != null) {
							File dir = appContext.getDir("fonts", Context.MODE_PRIVATE);
							if (dir != null) {
								File[] files = dir.listFiles();

								// Only the first entry of the directory listing is tried. Its name
								// must start with "font" and the SDK level must be above CUPCAKE.
								// A failed parse of the SDK string keeps the CUPCAKE default,
								// which blocks loading.
								if (files != null && files.length > 0) {
									// file name must start with "font"
									File fontFile = files[0];
									int version = Build.VERSION_CODES.CUPCAKE; // default value
									try {
										version = Integer.parseInt(Build.VERSION.SDK);
									} catch (Exception e) {
									}

									if (fontFile.getName().startsWith("font") && version > Build.VERSION_CODES.CUPCAKE) {
										type = FontLoader.loadTypeface(files[0]);
									}
								}
							}
							if (type != null) {
								PaintCache.putTypeface("typefaceRightLang", type);
							}
						}

						if (type != null) {
							paint.setTypeface(type);
						} else {
							PaintCache.rightToLeftFontsEnabled = false;
						}
					} catch (Exception e) {
						PaintCache.rightToLeftFontsEnabled = false;
					}

					// Reading the cache again leaves type null when no font was found, so the
					// spec's typeface is applied below.
					type = PaintCache.getTypeface("typefaceRightLang");
				}
				if (type == null) {
					type = spec.getTypeface();
					paint.setTypeface(type);
				}

				if (type != null) {
					// Bold is faked only when the spec asks for bold and the chosen typeface is
					// not bold itself.
					if (spec.isBold() && !type.isBold()) {
						paint.setFakeBoldText(true);
					} else {
						paint.setFakeBoldText(false);
					}
				}
			} else {
				// A null spec clears underline and fake bold but leaves the paint's typeface
				// unchanged.
				paint.setUnderlineText(false);
				paint.setFakeBoldText(false);
			}
		} catch (Exception ex) {
		}
	}

	public static void putTypeface(String key, Typeface typeface) {
		if (PaintCache.typefaceMap == null) {
			PaintCache.typefaceMap = new HashMap(10);
		}
		PaintCache.typefaceMap.put(key, typeface);
	}

	/**
	 * Second cached centered text paint
	 */
	public static Paint getLabelPaint(float textSizeDecimal, int color, TypefaceSpec spec) {
		if (labelPaint == null) {
			labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			labelPaint.setStyle(Paint.Style.FILL);
			labelPaint.setTextAlign(Paint.Align.CENTER);
		}
		labelPaint.setColor(color);
		labelPaint.setTextSize(textSizeDecimal);
		PaintCache.applyTextStyle(labelPaint, spec);
		return labelPaint;
	}

	/**
	 * Stroke paint taken from the theme's graffiti line style
	 */
	public static final Paint getOutlinePaint(Theme theme) {
		if (outlinePaint == null) {
			outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			outlinePaint.setStyle(Paint.Style.STROKE);
			outlinePaint.setStrokeJoin(Paint.Join.ROUND);
			outlinePaint.setStrokeCap(Paint.Cap.ROUND);

			// Without a theme or a graffiti style, the outline is black with a base width of 3
			// passed through scaleStrokeWidth.
			if (theme != null && theme.getSlideGraffitiPaint() != null) {
				LineStyle lineStyle = theme.getSlideGraffitiPaint();
				outlinePaint.setColor(lineStyle.getColor());
				outlinePaint.setStrokeWidth(scaleStrokeWidth(lineStyle.getWidth()));
			} else {
				outlinePaint.setColor(Color.BLACK);
				outlinePaint.setStrokeWidth(scaleStrokeWidth(3.0f));
			}
		}
		return outlinePaint;
	}

	/**
	 * Each getter builds a new Paint from the then-current theme on its next call. Dropping the
	 * typeface map makes the right-to-left font load from disk again. rightToLeftFontsEnabled is
	 * not reset here, so a font switched off earlier stays off until init runs again.
	 */
	public static void clearCache() {
		PaintCache.textPaint = null;
		PaintCache.centerTextPaint = null;
		PaintCache.labelPaint = null;
		PaintCache.highlightPaint = null;
		PaintCache.outlinePaint = null;
		PaintCache.solidPaint = null;
		PaintCache.dashedOutlinePaint = null;
		PaintCache.dashedLinePaint = null;
		try {
			if (PaintCache.typefaceMap != null) {
				PaintCache.typefaceMap.clear();
				PaintCache.typefaceMap = null;
			}
		} catch (Exception ex) {
		}
	}

	public static final Paint getDashedOutlinePaint(Theme theme) {
		if (dashedOutlinePaint == null) {
			dashedOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 2, 2 }, 0.0f);
			dashedOutlinePaint.setPathEffect(dashPathEffect);
			dashedOutlinePaint.setStyle(Paint.Style.STROKE);

			// If the theme has a banner style but no separatorLine, the Paint keeps its defaults of black
			// and a hairline width.
			if (theme != null && theme.getBannerStyle() != null) {
				LineStyle penStyle = theme.getBannerStyle().separatorLine;
				if (penStyle != null) {
					dashedOutlinePaint.setColor(penStyle.getColor());
					dashedOutlinePaint.setStrokeWidth(penStyle.getWidth());
				}
			} else {
				dashedOutlinePaint.setColor(Color.rgb(137, 137, 137)); // gray
				dashedOutlinePaint.setStrokeWidth(1.0f);
			}
		}
		return dashedOutlinePaint;
	}

	/**
	 * Mode 1 reads the first language and any other mode reads the second. A null appContext or
	 * any exception gives false.
	 */
	private static boolean isRightToLeftLanguage() {
		try {
			if (PaintCache.appContext != null) {
				AppPreferences pref = AppPreferences.getInstance(PaintCache.appContext);
				String currentLanguage = null;

				if (RuntimeSettings.languageMode == 1) {
					currentLanguage = pref.languageFirst;
				} else {
					currentLanguage = pref.languageSecond;
				}

				if (!TextUtils.isEmpty(currentLanguage)
						&& (currentLanguage.equals("heb") || currentLanguage.equals("arb") || currentLanguage
								.equals("per"))) {
					return true;
				}
			}
		} catch (Exception ex) {
		}

		return false;
	}
}
