/*
 * A background key area: its draw runs the inherited draw and then drawForeground, while its
 * pressed-content path draws only the foreground. The constructor always hands the superclass true
 * for both flags and the part ids 25, 26 and 24.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;

import com.zendezo.slideit.theme.Theme;

public final class BackgroundArea extends BaseArea {

	public BackgroundArea(Point origin, int width, int height, int theme,
			int icon, Point offset, boolean enabled,
			boolean highlighted, int leftPart, int middlePart,
			int rightPart) {
		
		super(origin, width, height, theme, icon, offset, true, true,
				25, 26,
				24);
	}

	@Override
	public final void draw(Resources res, Canvas cv, Theme theme) {
		super.draw(res, cv, theme);
		drawForeground(res, cv, theme);
	}

	@Override
	protected final void drawContent(Resources res, Canvas cv, Theme theme,
			boolean pressed) {
		drawForeground(res, cv, theme);
	}

}
