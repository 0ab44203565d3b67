/*
 * Draws one text label, and optionally a smaller subtitle, over the inherited background. A set
 * textResId supplies the label from resources; otherwise the text field does. drawText shrinks the
 * label to fit, centres it vertically and draws it at the horizontal middle. drawTextLine is a
 * separate shrink-to-fit routine for subclasses that place their own text.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.zendezo.slideit.text.PaintCache;
import com.zendezo.slideit.theme.KeyStyle;
import com.zendezo.slideit.theme.Theme;

public class TextArea extends BaseArea {
	public String text = null;
	private String subtitle = null;
	private int textResId = -1;
	public float textSize = 10;
	private float subtitleSize = 0;
	
	public TextArea(Point origin, int width, int height, int theme, int icon,
			Point offset, boolean enabled,
			boolean highlighted, int leftPart, int middlePart,
			int rightPart, int textId, float textSize) {
		this(origin, width, height, theme, icon, offset, enabled, highlighted, leftPart, middlePart, rightPart, textId, null, textSize);
	}
	
	public TextArea(Point origin, int width, int height, int theme, int icon,
			Point offset, boolean enabled,
			boolean highlighted, int leftPart, int middlePart,
			int rightPart, int textId, String text, float textSize) {
		
		super(origin, width, height, theme, icon, offset, enabled, highlighted,
				leftPart, middlePart, rightPart);
		
		this.text = text;
		this.textResId = textId;
		this.textSize = textSize;
	}
	
	public TextArea(Point origin, int width, int height, int theme, int icon,
			Point offset, boolean enabled,
			boolean highlighted, int leftPart, int middlePart,
			int rightPart, int textId, String text, float textSize, String subtitle, float subtitleSize) {
		
		// Ignores icon, enabled, highlighted, the part ids and textId; only text, the subtitle
		// and the sizes are kept.
		this(origin, width, height, theme, -1, offset, true, true,
				25, 26, 24, -1, text, textSize);
		
		this.subtitle = subtitle;
		this.subtitleSize = subtitleSize;
	}
	
	public TextArea(Point origin, int width, int height, int theme, int icon,
			Point offset, boolean enabled, boolean highlighted,
			boolean autoLayout, int leftPart, int middlePart,
			int rightPart, int textId, String textOrSubtitle, float textSize, int subtTheme) {
		
		// Passes autoLayout false and part ids 41, 42, 40, starts with no text and uses style
		// index 154, so the label comes from the textId resource.
		super(origin, width, height, theme, -1, offset, true, true, false, 
				41, 42, 40);
		
		this.text = null;
		this.textResId = textId;
		this.textSize = textSize;
		
		styleIndex = 154;
	}
	
	
	private void drawText(Resources res, Canvas cv, Theme theme, boolean pressed) {
		if (res != null) {
			
			// A non-empty resource string overwrites text on every draw, so the resource wins over
			// any text set directly.
			if (textResId != -1) {
				String txt = res.getString(textResId);
				if (!TextUtils.isEmpty(txt)) {
					text = txt;
				}
			}
			
			if (!TextUtils.isEmpty(text)) {
				KeyStyle style = resolveTheme(theme);
				if (style == null) {
					style = theme.getKeyButton();
				}
				final int maxWidth = getWidth() - 8;		// Padding
				
				final int textColor = ((pressed)? style.labelFeedbackColor : style.labelColor);
				
				final Paint tp = PaintCache.getTextPaint(textSize, textColor, style.getTextStyle());
				
				// Shrinks the stored text size until the text fits
				while (true) {
					float w = tp.measureText(text);
	
					// The reduced size is kept both in the textSize field and in the paint, so
					// later draws start smaller. From an integer start it never goes below 6: a
					// size of 10 that never fits ends at 6.
					if (w > maxWidth && textSize >= 7) {
						textSize -= 1;
						tp.setTextSize(textSize);
					} else {
						break;
					}
				}
				
				final Paint.FontMetrics m = tp.getFontMetrics();
				// Centres the line box vertically: height 40, ascent -12 and descent 3 give t 12.5
				// and a baseline 24 below the top.
				float t = (getHeight() - (m.descent + Math.abs(m.ascent))) / 2;
				final int th = (int)(t + Math.abs(m.ascent));
				

				final int left = (this.left + getWidth()/2);

				cv.drawText(text, left, top + th, tp);
				
				if (!TextUtils.isEmpty(subtitle)) {
					final int subtitleColor = ((pressed)? style.longpressFeedbackColor : style.longpressColor);
					final Paint subTp = PaintCache.getTextPaint(subtitleSize, subtitleColor, style.getSubtitleStyle());
					final Paint.FontMetrics m2 = subTp.getFontMetrics();
					// The subtitle baseline is its ascent plus 2 below the top, starting three
					// quarters of the way across, so the subtitle sits in the upper right.
					final float h = (int)(Math.abs(m2.ascent) + 2);
					final int subtitleTop = (int)(h + top);
					final float subtitleLeft = this.left + 0.75f*(getWidth());
					cv.drawText(subtitle, subtitleLeft, subtitleTop, subTp);
				}
			}
		}
	}
	

	/**
	 * Draws unpressed; drawContent draws only the text, using the pressed or unpressed colours.
	 */
	@Override
	public void draw(Resources res, Canvas cv, Theme theme) {
		drawBackground(res, cv, theme);
		drawText(res, cv, theme, false);
	}

	@Override
	protected void drawContent(Resources res, Canvas cv, Theme theme, boolean pressed) {
		drawText(res, cv, theme, pressed);
	}

	/**
	 * Unlike drawText, this leaves the area's textSize field alone, uses 2 pixels of padding and
	 * steps down by 2. It still changes the size on the paint passed in.
	 */
	protected final void drawTextLine(Resources res, Canvas cv, String txt, Paint paint, float ts, int left, int top) {
		if (res != null && !TextUtils.isEmpty(txt)) {
			final int maxWidth = getWidth() - 2;
			float textSize = ts;
			
			while (true) {
				float w = paint.measureText(txt);

				if (w > maxWidth && textSize >= 7) {
					textSize -= 2;
					paint.setTextSize(textSize);
				} else {
					break;
				}
			}
			
			cv.drawText(txt, left, top, paint);
		}
	}

}
