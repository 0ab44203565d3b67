/*
 * A popup window whose single view paints the theme's resize background and two marks, and turns
 * vertical drags into keyboard height changes. prepare must run before the popup is shown, since
 * it loads the style that onDraw reads and sets the size and drag threshold. A release in the
 * lower half with no drag closes the popup and the keyboard.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.PopupResizeStyle;

/**
 * The resize popup a long press on the banner opens, in the theme's PopupResize style: dragging
 * it up or down changes the keyboard height, its close mark closes the keyboard.
 */
final class BannerPopup extends PopupWindow {
	private final ViewKeyboard keyboard;
	private PopupResizeStyle style;
	private Drawable background;
	/**
	 * The vertical move, in pixels, needed before a drag step counts; always at least 1.
	 */
	private int threshold;

	BannerPopup(Context context, ViewKeyboard keyboard) {
		super(context);
		this.keyboard = keyboard;
		setContentView(new ResizeView(context));
		setTouchable(true);
	}

	/** Sizes the popup from the theme; sizes are in units of the 240-unit board. */
	void prepare(Context context, Theme theme, boolean mirrored) {
		style = theme.getPopupResizeStyle();
		final float density = ScreenMetrics.density;
		// Example: style.width 40 at density 2.0 gives 80 px; the cast drops any fraction.
		int width = (int) (style.width * density);
		int height = (int) (style.height * density);
		// Clamped to 1 so a zero threshold from the theme does not turn every move event into a
		// height change.
		threshold = Math.max(1, (int) (style.threshold * density));
		// Reset first, so a background from an earlier theme is not kept when the new theme has
		// none or fails to load it.
		background = null;
		if (style.background != null) {
			// Any failure while building the image leaves background null, and onDraw then fills
			// with style.color.
			try {
				background = style.background.createDrawable(context.getResources(), theme, width, height);
			} catch (Exception e) {
			}
		}
		setWidth(width);
		setHeight(height);
		// Redraws the view so it picks up the new style and background.
		getContentView().invalidate();
	}

	private final class ResizeView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private float lastY;
		private boolean dragged;

		ResizeView(Context context) {
			super(context);
			paint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			final int w = getWidth();
			final int h = getHeight();
			if (background != null) {
				background.setBounds(0, 0, w, h);
				background.draw(canvas);
			} else {
				canvas.drawColor(style.color);
			}
			// The marks sit at the style's heights, as fractions of the popup: resize, then close.
			paint.setColor(Color.WHITE);
			// The mark size follows the popup width: 0.6 of it, for example 48 px in an 80 px wide
			// popup.
			paint.setTextSize(w * 0.6f);
			canvas.drawText("\u2195", w / 2f, h * style.icRightLangResize, paint);
			canvas.drawText("\u00d7", w / 2f, h * style.icRightLangClose, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Uses the raw screen Y, so the distance does not depend on where the view itself
				// sits.
				lastY = event.getRawY();
				dragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				final float dy = event.getRawY() - lastY;
				// Example: threshold 4, finger moves from 300 to 294, so dy is -6 and
				// setKeyboardHeight gets 6. A move of only 3 px is ignored and is measured again
				// from the old lastY, so small moves add up.
				if (Math.abs(dy) >= threshold) {
					// Dragging up makes the keyboard taller.
					keyboard.setKeyboardHeight((int) -dy);
					// Moving lastY here makes each call carry only the change since the last
					// applied step.
					lastY = event.getRawY();
					dragged = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// getY is view-local. A release counts as a close only if no resize step happened
				// and the finger is in the lower half of the view.
				if (!dragged && event.getY() > getHeight() / 2f) {
					dismiss();
					keyboard.closeKeyboard();
					((SlideITIME) keyboard.getContext()).requestHideSelf(0);
				}
				break;
			default:
				break;
			}
			// Returning true for every action keeps the MOVE and UP events coming to this view.
			return true;
		}
	}
}
