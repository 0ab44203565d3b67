/*
 * A toggle key whose icon and top-left badge are chosen from the variant set by setVariant.
 * setVariant also marks the area dirty, so the next drawTheme draws the themed layer once and then
 * clears the flag.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.zendezo.slideit.theme.Theme;

public final class ToggleIconArea extends BaseArea {

	private int variant = 1;
	private boolean dirty = false;

	public ToggleIconArea(Point origin, int width, int height, int theme,
			int icon, Point offset, boolean enabled, boolean highlighted,
			boolean autoLayout, int leftPart, int middlePart,
			int rightPart, int defaultToggleIcon) {
		// Always passes width 31, theme 9 and icon 34; icon 34 matches the starting variant 1.
		super(origin, 31, height, 9, 34, offset, 
				true, true, true, 
				25, 26, 24);
		variant = 1;
	}
	
	public final void setVariant(int variant) {
		dirty = true;
		this.variant = variant;
	}

	@Override
	public final void draw(Resources res, Canvas cv, Theme theme) {
		super.draw(res, cv, theme);
		drawContent(res, cv, theme, false);
	}

	@Override
	protected final void drawContent(Resources res, Canvas cv, Theme theme,
			boolean pressed) {
		try {
			// badgeId is the badge drawn at the top-left. Variant 3 is the only one that changes it,
			// and it shares icon 36 with variant 2.
			int badgeId = 38;
			int icon;
			// Variants 0, 1 and 2 map to icons 35, 34 and 36, and any unknown value falls back to
			// 34. drawableId is updated before drawForeground runs.
			switch (variant) {
			case 0:
				icon = 35;
				break;
			case 1:
				icon = 34;
				break;
			case 2:
				icon = 36;
				break;
			case 3:
				badgeId = 37;
				icon = 36;
				break;
			default:
				icon = 34;
				break;
			}
			drawableId = icon;
			
			
			Drawable d = theme.getDrawableById(res, badgeId);
			if (d != null) {
				int p = (int)(0.07f * getWidth());
				int iw = d.getIntrinsicWidth();
				int ih = d.getIntrinsicHeight();
				// The badge is inset from the top-left corner by 7% of the width.
				d.setBounds(left + p, top + p, left + p + iw, top + p + ih);
				
				d.draw(cv);
			}
			
			drawForeground(res, cv, theme);
		} catch (Exception e) {
		}
	}

	@Override
	public final void drawTheme(Resources res, Canvas cv, Theme theme) {
		// dirty starts false, so drawTheme draws nothing until setVariant has been called.
		if (dirty) {
			dirty = false;
			
			super.drawTheme(res, cv, theme);
		}
		
	}

}
