/*
 * Draws a key with a main label and an optional smaller sub label over a three-part background
 * image. layoutText must run before drawKey. It creates the bounds rect and turns the key height
 * and resolved key style into text sizes and baselines, which drawKey then only reads. drawKey
 * builds each background bitmap the first time it is needed, one for the normal state and one for
 * the pressed state, and reuses it on later draws. The label is centered near the bottom, and the
 * sub label sits near the top at three quarters of the key width.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.text.PaintCache;
import com.zendezo.slideit.theme.KeyStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.view.KeyboardLayout;

public final class LabelKey extends RectArea {
    /**
     * Set by setLabels; the sub label is drawn only when it is non-empty.
     */
    private String label = "";
    private String subLabel = "";
    private float textSize = 0;
    private float pressedTextSize = 0;
    private float subTextSize = 0;
    /**
     * Distance from the key bottom up to the label baseline, set by layoutText.
     */
    private int baseline = 5;
    /**
     * Distance from the key top down to the sub label baseline, set by layoutText.
     */
    private int subBaseline = 5;

    /**
     * Created by layoutText; drawKey reuses it as the destination rect on each draw.
     */
    private Rect bounds = null;
    /**
     * Built on first use by drawKey and kept for later draws of the same state.
     */
    private Bitmap background = null;
    private Bitmap pressedBackground = null;

    /**
     * Theme drawable ids for the left, middle and right background parts; the pressed ids below
     * replace them for the pressed state.
     */
    private int leftPartId = 3;
    private int middlePartId = 4;
    private int rightPartId = 2;

    private int pressedRightId = 5;
    private int pressedLeftId = 6;
    private int pressedMiddleId = 7;

    public LabelKey(Point origin, int width, int height, int theme, int icon, Point offset, int leftPart, int middlePart,
            int rightPart, int pressedLeft, int pressedMiddle, int pressedRight) {
        super(origin, width, height, -1, -1, offset);
        this.styleIndex = 150;
    }

    /**
     * Paints the left and right parts at their intrinsic widths and stretches the middle over the
     * rest, all at full key height; width 100 with parts 10 and 12 wide puts the middle from 10 to
     * 88.
     */
    private Bitmap renderBackground(Resources resources, Theme theme, boolean showPressed) {
        int iHeight = getHeight();
        int iWidth = getWidth();

        Bitmap bitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        int iRightId = rightPartId;
        int iLeftId = leftPartId;
        int iMiddleId = middlePartId;

        /*
         * If pressed
         */
        if (showPressed) {
            iRightId = pressedRightId;
            iLeftId = pressedLeftId;
            iMiddleId = pressedMiddleId;
        }

        Drawable rightBg = theme.getDrawableById(resources, iRightId);
        Drawable leftBg = theme.getDrawableById(resources, iLeftId);
        Drawable middleBg = theme.getDrawableById(resources, iMiddleId);

        int iLeftWidth = leftBg.getIntrinsicWidth();
        int iRightWidth = rightBg.getIntrinsicWidth();

        leftBg.setBounds(0, 0, iLeftWidth, iHeight);
        leftBg.draw(canvas);

        middleBg.setBounds(iLeftWidth, 0, iWidth - iRightWidth, iHeight);
        middleBg.draw(canvas);

        rightBg.setBounds(iWidth - iRightWidth, 0, iWidth, iHeight);
        rightBg.draw(canvas);

        return bitmap;
    }

    public final void setLabels(String label, String subLabel) {
        this.label = label;
        this.subLabel = subLabel;
    }

    /**
     * Needs layoutText to have run, since bounds is created there; the cached bitmap is scaled
     * into the key's current rect.
     */
    public final void drawKey(Resources resources, Canvas canvas, Theme theme, boolean showPressed) {
        Bitmap bg = null;

        if (showPressed) {
            if (null == pressedBackground) {
                pressedBackground = renderBackground(resources, theme, true);
            }

            bg = pressedBackground;
        } else {
            if (null == background) {
                background = renderBackground(resources, theme, false);
            }

            bg = background;
        }

        bounds.set(left, top, right, bottom);
        canvas.drawBitmap(bg, null, bounds, null);

        KeyStyle keyStyle = resolveTheme(theme);

        if (null == keyStyle) {
            keyStyle = KeyStyle.getDefault();
        }

        // Half the key width: the label is centered on it and the sub label on one and a half
        // times it, so a key 80 wide puts the sub label at left + 60.
        int centerX = getWidth() / 2;

        float labelTextSize = textSize;
        int textColor = keyStyle.labelColor;
        int subTextColor = keyStyle.longpressColor;

        if (showPressed) {
            labelTextSize = pressedTextSize;
            textColor = keyStyle.labelFeedbackColor;
            subTextColor = keyStyle.longpressFeedbackColor;
        }

        Paint labelPaint = PaintCache.getTextPaint(labelTextSize, textColor, keyStyle.getTypefaceSpec());

        // The y value is bottom - baseline, so the baseline sits that far above the key bottom.
        canvas.drawText(label, left + centerX, bottom - baseline, labelPaint);

        if (!TextUtils.isEmpty(subLabel)) {
            Paint subLabelPaint = PaintCache.getLabelPaint(subTextSize, subTextColor, keyStyle.getSubTypefaceSpec());
            canvas.drawText(subLabel, left + centerX + centerX / 2, top + subBaseline, subLabelPaint);
        }
    }

    /**
     * Recomputes sizes and baselines from the current key height and style, and replaces bounds
     * with a new rect.
     */
    public final void layoutText(Theme theme) {
        bounds = new Rect();

        KeyStyle keyStyle = resolveTheme(theme);

        if (null == keyStyle) {
            keyStyle = KeyStyle.getDefault();
        }

        float baselineFactor = 1;
        float factor = 1;
        boolean isBig = false;

        /*
         * Scale the key text when the key area scale exceeds the layout scale factor
         */
        if (ScreenMetrics.userKeyScale > KeyboardLayout.scaleFactor) {
            // With scaleFactor 1 and userKeyScale 1.25, text shrinks by 0.8 and the bottom padding
            // grows by 1.25 × 1.1 = 1.375.
            isBig = true;
            factor = KeyboardLayout.scaleFactor / ScreenMetrics.userKeyScale;
            baselineFactor = (ScreenMetrics.userKeyScale / KeyboardLayout.scaleFactor) * 1.1f;
        }

        int iHeight = getHeight();

        textSize = iHeight * keyStyle.labelSize * factor;
        pressedTextSize = factor * (iHeight * keyStyle.labelFeedbackSize);

        /*
         * Distance of the label baseline from the key bottom
         */
        float bottomPadding = baselineFactor * (keyStyle.paddingBottom * iHeight);
        if (isBig) {
            // On big keys a tenth of the padding moves to the text: padding 13.75 adds 1.375 to
            // both sizes and leaves 12.375.
            float extra = 0.1f * bottomPadding;
            textSize += extra;
            pressedTextSize += extra;
            bottomPadding -= extra;
        }

        Paint textPaint = PaintCache.getTextPaint(textSize, keyStyle.labelColor, keyStyle.getTypefaceSpec());
        Paint.FontMetrics fmText = textPaint.getFontMetrics();

        // Adding the descent keeps descenders above the bottom padding.
        baseline = (int) (Math.abs(fmText.descent) + bottomPadding);

        /*
         * The sub label gets the height left after the paddings and the key
         * label, so that it does not clash with the key label.
         */
        float availableHeight = iHeight - (bottomPadding + keyStyle.paddingTop * iHeight + keyStyle.spaceVerticalLabels * iHeight);
        float textHeight = Math.abs(fmText.ascent) + Math.abs(fmText.descent);

        // The sub label gets what remains of the height after the label, scaled by longpressSize.
        subTextSize = (availableHeight - textHeight) * keyStyle.longpressSize;

        if (isBig && (subTextSize / textSize) > 0.5) {
            // On big keys the sub label is held to at most half the label size.
            subTextSize = textSize * 0.5f;
        }

        Paint subTextPaint = PaintCache.getLabelPaint(subTextSize, keyStyle.longpressColor, keyStyle.getSubTypefaceSpec());
        Paint.FontMetrics fmSubText = subTextPaint.getFontMetrics();

        // Puts the sub label's top on the top padding.
        subBaseline = (int) (keyStyle.paddingTop * iHeight + Math.abs(fmSubText.ascent));
    }
}
