/*
 * A text key that shows the ic_smile string resource, with a badge in its top-right corner whose
 * drawable follows the state stored by setPressed.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.zendezo.slideit.R;
import com.zendezo.slideit.theme.Theme;

public final class SmileArea extends TextArea {
	private boolean pressed = false;

	public SmileArea(Point origin, int width, int height, int theme,
			int icon, Point offset, boolean enabled,
			boolean highlighted, int leftPart, int middlePart, 
			int rightPart, int textId, float textSize) {
		// Always passes width 27, theme 13, no icon and the ic_smile string to the text area.
		super(origin, 27, height, 
				13, 
				-1,
				offset, true, true, 
				25, 
				26, 
				24, 
				R.string.ic_smile,
				textSize);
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
			super.drawContent(res, cv, theme, pressed);
			
			// The icon follows the stored state, not the pressed argument
			int id = 38;
			if (this.pressed)
				id = 37;
			
			Drawable d = theme.getDrawableById(res, id);
			if (d != null) {
				// The badge is inset from the top and right edges by 7% of the width: width 100
				// and a 20x20 badge give p 7, a horizontal span of right-27..right-7 and a
				// vertical span of top+7..top+27.
				int p = (int)(0.07f * getWidth());
				int iw = d.getIntrinsicWidth();
				int ih = d.getIntrinsicHeight();
				d.setBounds(right - iw - p, top + p, right - p, top + p + ih);
				
				d.draw(cv);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only stores the state; the badge changes on the next draw.
	 */
	public final void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}
