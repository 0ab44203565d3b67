/*
 * Draws a half-size icon centred in the key and, near its top-left corner, a language symbol
 * looked up in LanguageTables from the key's text. Its drawContent does not call the inherited
 * text drawing, so text serves only as the lookup key.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.text.PaintCache;
import com.zendezo.slideit.text.SlideITUtil;
import com.zendezo.slideit.theme.KeyStyle;
import com.zendezo.slideit.theme.Theme;

public final class SymbolTextArea extends TextArea {

	public SymbolTextArea(Point origin, int width, int height, int theme,
			int icon, Point offset, boolean enabled,
			boolean highlighted, int leftPart, int middlePart,
			int rightPart, int textId, String text, float textSize) {
		// Always passes width 22, theme 39 and icon 32, with no text resource, so only the text
		// argument supplies the lookup key.
		super(origin, 22, height, 
				39, 
				32,
				offset, true, true, 
				25, 
				26, 
				24, 
				-1,
				text, textSize);
	}

	@Override
	public final void draw(Resources res, Canvas cv, Theme theme) {
		drawBackground(res, cv, theme);
		drawContent(res, cv, theme, false);
	}

	@Override
	protected final void drawContent(Resources res, Canvas cv, Theme theme,
			boolean pressed) {
		
		try {
			int iconWidth = (int)(0.5f * getWidth());
			int iconHeight = (int)(0.5f * getHeight());
			// The horizontal middle and the vertical middle, with the icon sized to half the width
			// and half the height.
			final int centerX = this.left + getWidth()/2;
			final int centerY = this.bottom - (int)(0.5f * getHeight());
			
			drawIconBounds(res, cv, theme, drawableId, iconWidth, iconHeight, centerX, centerY);
			
			if (!TextUtils.isEmpty(text)) {
				int langIndex = SlideITUtil.indexOfLanguage(text);
				// A language index at or past the table length draws no symbol.
				if (langIndex < LanguageTables.languageSymbols.length) {
					String txt = LanguageTables.languageSymbols[langIndex];
				
					int h = getHeight();
					// The padding is the smaller of 8.5% of the height and 10% of the width, and
					// the text size is a quarter of the height minus that padding: height 80 and
					// width 60 give padding 6 and size 14.
					int p1 = (int) (h *0.085f);
					int p2 = (int) (getWidth() * 0.1f);
					p1 = Math.min(p1, p2);
					final int textLeft = this.left + p1;
					float ts = h - h*0.75f - p1;
					KeyStyle style = resolveTheme(theme);
					if (style == null) {	
						style = theme.getKeyButton();
					}
					final int textColor = ((pressed)? style.labelFeedbackColor : style.labelColor);
					final Paint tp = PaintCache.createTextPaint(ts, textColor, false, style.getTextStyle());
					if (tp != null) {
						tp.setTextAlign(Paint.Align.LEFT);
						
						Paint.FontMetrics m = tp.getFontMetrics();
						// Putting the baseline at padding plus ascent below the top makes the
						// glyph tops start padding pixels below the edge.
						float t = p1 + Math.abs(m.ascent);
						
						drawTextLine(res, cv, txt, tp, ts, textLeft, this.top + (int)t);
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
