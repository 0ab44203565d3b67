/*
 * Builds one drawable from up to three theme images. It paints the left end, the stretched centre
 * and the right end side by side into a new bitmap of the requested size.
 */
package com.zendezo.slideit.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Three theme images named in the theme file: a left and a right end kept at their own width and
 * a centre stretched between them. Only the centre is required.
 */
public final class DrawableSet {

	public String drawableL;
	public String drawableC;
	public String drawableR;

	/**
	 * Returns null when the centre image cannot be loaded.
	 */
	public Drawable createDrawable(Resources res, Theme theme, int width, int height) {
		Drawable center = theme.loadDrawable(res, drawableC, true);
		Drawable left = theme.loadDrawable(res, drawableL, true);
		Drawable right = theme.loadDrawable(res, drawableR, true);
		// With no centre there is nothing to stretch, and with neither end there is nothing to
		// compose. In both cases the centre, or null, is returned as loaded, without a bitmap.
		if (center == null || (left == null && right == null)) {
			return center;
		}
		// width and height must be positive, or Bitmap.createBitmap throws.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Example: width 200, left 20 wide, right 30 wide. The left end covers 0 to 20, the centre
		// 20 to 170 and the right end 170 to 200.
		int leftWidth = (left != null) ? left.getIntrinsicWidth() : 0;
		int rightWidth = (right != null) ? right.getIntrinsicWidth() : 0;
		if (left != null) {
			left.setBounds(0, 0, leftWidth, height);
			left.draw(canvas);
		}
		center.setBounds(leftWidth, 0, width - rightWidth, height);
		center.draw(canvas);
		if (right != null) {
			right.setBounds(width - rightWidth, 0, width, height);
			right.draw(canvas);
		}
		return new BitmapDrawable(res, bitmap);
	}
}
