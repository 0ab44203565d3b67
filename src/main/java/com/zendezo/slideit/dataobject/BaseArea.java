/*
 * Draws a button that stretches horizontally. drawBackground gets three drawables from the theme
 * and lays them edge to edge across the inherited rectangle, and drawForeground fits the area's
 * icon into it. draw paints only the background, so subclasses call drawForeground or drawIcon
 * after it. Any drawable the theme does not return is skipped.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.zendezo.slideit.theme.Theme;

/**
 * An area with a three-part theme background (a left and a right end at their own width and a
 * stretched middle) and an icon, the area's drawableId, drawn over it.
 */
public class BaseArea extends RectArea {

	protected int leftPartId;
	protected int middlePartId;
	protected int rightPartId;

	public BaseArea(Point origin, int width, int height, int theme, int icon, Point offset,
			boolean enabled, boolean highlighted, int leftPart, int middlePart, int rightPart) {
		// Passes autoLayout true.
		this(origin, width, height, theme, icon, offset, enabled, highlighted, true,
				leftPart, middlePart, rightPart);
	}

	public BaseArea(Point origin, int width, int height, int theme, int icon, Point offset,
			boolean enabled, boolean highlighted, boolean autoLayout,
			int leftPart, int middlePart, int rightPart) {
		super(origin, width, height, theme, icon, offset, enabled, highlighted, autoLayout);
		leftPartId = leftPart;
		middlePartId = middlePart;
		rightPartId = rightPart;
	}

	/**
	 * Paints the background only; subclasses draw their content over it.
	 */
	@Override
	public void draw(Resources res, Canvas cv, Theme theme) {
		drawBackground(res, cv, theme);
	}

	protected void drawBackground(Resources res, Canvas cv, Theme theme) {
		Drawable leftPart = theme.getDrawableById(res, leftPartId);
		Drawable middlePart = theme.getDrawableById(res, middlePartId);
		Drawable rightPart = theme.getDrawableById(res, rightPartId);
		// A missing end counts as width 0, which lets the middle part take its room.
		int leftWidth = (leftPart != null) ? leftPart.getIntrinsicWidth() : 0;
		int rightWidth = (rightPart != null) ? rightPart.getIntrinsicWidth() : 0;
		if (leftPart != null) {
			leftPart.setBounds(left, top, left + leftWidth, bottom);
			leftPart.draw(cv);
		}
		if (middlePart != null) {
			// For example, an area from 10 to 110 with ends 8 wide stretches the middle from 18 to
			// 102.
			middlePart.setBounds(left + leftWidth, top, right - rightWidth, bottom);
			middlePart.draw(cv);
		}
		if (rightPart != null) {
			rightPart.setBounds(right - rightWidth, top, right, bottom);
			rightPart.draw(cv);
		}
	}

	protected void drawForeground(Resources res, Canvas cv, Theme theme) {
		// The box is the whole area, centred on its midpoint.
		drawIcon(res, cv, theme, drawableId, getWidth(), getHeight(),
				left + getWidth() / 2, top + getHeight() / 2);
	}

	/**
	 * Draws the image as large as fits a box of maxWidth by maxHeight centred on the point,
	 * keeping its proportions.
	 */
	protected void drawIcon(Resources res, Canvas cv, Theme theme, int id, int maxWidth,
			int maxHeight, int centerX, int centerY) {
		Drawable d = theme.getDrawableById(res, id);
		if (d != null) {
			int w = maxWidth;
			int h = maxHeight;
			// A drawable without intrinsic size, such as a plain colour, fills the whole box.
			if (d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
				// The smaller ratio wins, so the icon fits both ways. For example, a 40 by 20 icon
				// in an 80 by 60 box gets min(2.0, 3.0) = 2 and is drawn 80 by 40, centred.
				float scale = Math.min((float) maxWidth / d.getIntrinsicWidth(),
						(float) maxHeight / d.getIntrinsicHeight());
				w = (int) (d.getIntrinsicWidth() * scale);
				h = (int) (d.getIntrinsicHeight() * scale);
			}
			// The right edge is the left edge plus w, so the width is exactly w even when w is
			// odd.
			d.setBounds(centerX - w / 2, centerY - h / 2, centerX - w / 2 + w, centerY - h / 2 + h);
			d.draw(cv);
		}
	}

	protected void drawIconBounds(Resources res, Canvas cv, Theme theme, int id, int width,
			int height, int centerX, int centerY) {
		// Same fitting as drawIcon, with the box given as width by height.
		drawIcon(res, cv, theme, id, width, height, centerX, centerY);
	}
}
