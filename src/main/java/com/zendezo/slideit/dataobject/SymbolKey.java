/*
 * Draws a symbol key that shows its text in either the symbol style or, in smile mode, the smile
 * style. The letters D, R, L and U, in any case, are drawn as theme drawables instead. layoutText
 * derives text sizes and vertically centered baselines for both styles from the key height.
 * fitSmileText may then shrink the smile size so every smile from Symbols fits the key width.
 * drawKey reads these sizes, picking the set that matches the smile mode and pressed state. Each
 * method looks up styles with fallbacks through symbol, letter and default styles, in slightly
 * different orders.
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

/**
 * This class represents the symbol key.
 */
public final class SymbolKey extends TextArea {
    /**
     * Text sizes for the symbol and smile styles, normal and pressed, set by layoutText;
     * fitSmileText may lower the smile ones.
     */
    private float symbolTextSize;
    private float smileTextSize;
    private float pressedSymbolTextSize;
    private float pressedSmileTextSize;
    /**
     * Distances from the key top down to the symbol and smile text baselines.
     */
    private int baseline;
    private int smileBaseline;

    /**
     * Set once fitSmileText has run, so the smile size is fitted only once.
     */
    private boolean sizesFitted = false;

    private Rect bounds = null;
    /**
     * Holds the normal background only; the pressed one is not kept.
     */
    private Bitmap background = null;

    /**
     * Theme drawable ids that replace the normal part ids when the pressed background is drawn.
     */
    private int pressedLeftId = 6;
    private int pressedMiddleId = 7;
    private int pressedRightId = 5;

    public SymbolKey(Point origin, int width, int height, int theme, int icon, Point offset, int leftPart, int middlePart,
            int rightPart, int pressedLeft, int pressedMiddle, int pressedRight) {
        super(origin, 22, height, -1, -1, offset, false, false, 3, 4, 2, -1, 10.0f);
    }

    /**
     * Creates the background bitmap for the symbol key.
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

        // Outer parts keep their intrinsic widths and the middle stretches between them; width 60
        // with parts 8 wide each gives a middle from 8 to 52.
        leftBg.setBounds(0, 0, iLeftWidth, iHeight);
        leftBg.draw(canvas);

        middleBg.setBounds(iLeftWidth, 0, iWidth - iRightWidth, iHeight);
        middleBg.draw(canvas);

        rightBg.setBounds(iWidth - iRightWidth, 0, iWidth, iHeight);
        rightBg.draw(canvas);

        return bitmap;
    }

    /**
     * layoutText must run first, because it creates bounds. Only the normal background is cached;
     * the pressed background is rendered again on every pressed draw.
     */
    public final void drawKey(Resources resources, Canvas canvas, Theme theme, boolean isSmileOn, boolean isPressed) {
        Bitmap bg;
        // These start as the symbol values; the branches below set the size and, in smile mode,
        // the baseline.
        float textSize = symbolTextSize;
        int keyBaseline = baseline;

        if (isPressed) {
            bg = renderBackground(resources, theme, true);
        } else {
            if (null == background) {
                background = renderBackground(resources, theme, false);
            }
            bg = background;
        }

        // The bitmap is stretched to the key's current rect.
        bounds.set(left, top, right, bottom);
        canvas.drawBitmap(bg, null, bounds, null);

        KeyStyle keyStyle;

        // The smile style falls back to the symbol style, then the letter style, then a default.
        // The smile sizes and baseline come from the smile style.
        if (isSmileOn) {
            keyStyle = theme.getKeySmile();
            if (null == keyStyle) {
                keyStyle = theme.getKeySymbol();
            }

            textSize = isPressed ? pressedSmileTextSize : smileTextSize;
            keyBaseline = smileBaseline;
        } else {
            keyStyle = theme.getKeySymbol();
            textSize = isPressed ? pressedSymbolTextSize : symbolTextSize;
        }

        if (null == keyStyle) {
            keyStyle = theme.getKeyLetter();

            if (null == keyStyle) {
                // This fallback passes the smile flag to createDefault, while the other methods
                // use getDefault.
                keyStyle = KeyStyle.createDefault(isSmileOn);
            }
        }

        // Pressed keys use the feedback color; the drawable branch below does not use it.
        int textColor = isPressed ? keyStyle.labelFeedbackColor : keyStyle.labelColor;

        /*
         * Direction letters are drawn with a theme drawable instead of text
         */
        int iDrawableId = this.text.equalsIgnoreCase("D") ? 48
                : (this.text.equalsIgnoreCase("R") ? 50 : (this.text.equalsIgnoreCase("L") ? 49
                        : (this.text.equalsIgnoreCase("U") ? 47 : -1)));

        // -1 means the text is none of the four letters, so it is drawn as text.
        if (iDrawableId != -1) {
            Drawable drawable = theme.getDrawableById(resources, iDrawableId);

            // A missing drawable leaves the key with only its background.
            if (null != drawable) {
                // Pressing enlarges the drawable 1.2 times, then each side is capped at the key
                // size minus 5. For example, an intrinsic width of 40 becomes 48, and a key width
                // of 45 caps it to 40.
                double dFactor = isPressed ? 1.2 : 1;

                int iDrawableWidth = (int) (drawable.getIntrinsicWidth() * dFactor);
                int iDrawableHeight = (int) (drawable.getIntrinsicHeight() * dFactor);

                int iWidth = getWidth();
                int iHeight = getHeight();

                iDrawableWidth = iWidth - 5 < iDrawableWidth ? iWidth - 5 : iDrawableWidth;
                iDrawableHeight = iHeight - 5 < iDrawableHeight ? iHeight - 5 : iDrawableHeight;

                // Centers the drawable in the key: height 50 and drawable 40 put its top 5 below
                // the key top.
                int iDrawableTop = (iHeight - iDrawableHeight) / 2 + top;
                int iDrawableLeft = (iWidth - iDrawableWidth) / 2 + left;

                drawable.setBounds(iDrawableLeft, iDrawableTop, iDrawableLeft + iDrawableWidth, iDrawableTop + iDrawableHeight);
                drawable.draw(canvas);
            }
        } else {
            // Text is centered horizontally, with its baseline keyBaseline below the key top.
            drawTextLine(resources, canvas, text, PaintCache.getTextPaint(textSize, textColor, keyStyle.getTypefaceSpec()), textSize, left
                    + (getWidth() / 2), top + keyBaseline);
        }
    }

    /**
     * Must run before drawKey, and before fitSmileText, which starts from the smileTextSize set
     * here.
     */
    public final void layoutText(Theme theme) {
        bounds = new Rect();

        /*
         * Scale the key text when the key area scale exceeds the layout scale factor
         */
        float factor = 1;
        if (ScreenMetrics.userKeyScale > KeyboardLayout.scaleFactor) {
            // Here the 1.1 multiplies the shrink factor itself: scaleFactor 1 and userKeyScale
            // 1.25 give 0.88.
            factor = KeyboardLayout.scaleFactor / ScreenMetrics.userKeyScale * 1.1f;
        }

        KeyStyle ks = theme.getKeySymbol();
        KeyStyle keySmile = theme.getKeySmile();

        if (null == ks) {
            ks = theme.getKeyLetter();
            if (null == ks) {
                ks = KeyStyle.getDefault();
            }
        }

        if (null == keySmile) {
            // Smile values fall back to the symbol style resolved above, while drawKey falls back
            // to theme.getKeySymbol() and then the letter style.
            keySmile = ks;
        }

        int iHeight = getHeight();
        symbolTextSize = iHeight * ks.labelSize * factor;
        smileTextSize = iHeight * keySmile.labelSize * factor;
        pressedSymbolTextSize = iHeight * ks.labelFeedbackSize * factor;
        pressedSmileTextSize = factor * (iHeight * keySmile.labelFeedbackSize);

        Paint textPaint = PaintCache.getTextPaint(symbolTextSize, ks.labelColor, ks.getTypefaceSpec());
        Paint.FontMetrics fmText = textPaint.getFontMetrics();
        // yText is where the centered text box top lands; height 60, ascent -30 and descent 8 give
        // 11 and a baseline of 41.
        float yText = (iHeight - (fmText.descent + Math.abs(fmText.ascent))) / 2;
        baseline = (int) (Math.abs(fmText.ascent) + yText);

        // Same centering for the smile style, whose font metrics may differ.
        textPaint = PaintCache.getTextPaint(smileTextSize, keySmile.labelColor, keySmile.getTypefaceSpec());
        fmText = textPaint.getFontMetrics();
        yText = (iHeight - (fmText.descent + Math.abs(fmText.ascent))) / 2;
        smileBaseline = (int) (Math.abs(fmText.ascent) + yText);
    }

    /**
     * Fit the smile text size.
     */
    public final void fitSmileText(Theme theme) {
        // Returns at once after the first run; the flag is set at the end, and nothing in this
        // class clears it.
        if (sizesFitted) {
            return;
        }

        int iHeight = getHeight();
        int iWidth = getWidth();

        // Two pixels of the width are kept as a margin.
        iWidth -= 2;

        // Kept so the code below can tell whether any shrinking happened.
        float defaultSmileTextSize = smileTextSize;

        KeyStyle keyStyle = theme.getKeySmile();

        // Fallback order is smile, symbol, letter, then default, matching drawKey except for the
        // last step.
        if (null == keyStyle) {
            keyStyle = theme.getKeySymbol();

            if (null == keyStyle) {
                keyStyle = theme.getKeyLetter();

                if (null == keyStyle) {
                    keyStyle = KeyStyle.getDefault();
                }
            }
        }

        Paint keyPaint = PaintCache.getTextPaint(smileTextSize, keyStyle.labelColor, keyStyle.getTypefaceSpec());

        Symbols symbols = Symbols.getInstance();

        // Every non-empty smile is checked with the same paint; since the size only drops, the
        // final size fits the widest smile, down to the floor.
        int iSmileSize = symbols.getSmileSize();

        String smile = null;
        for (int i = 0; i < iSmileSize; ++i) {
            smile = symbols.getSmile(i);
            if (TextUtils.isEmpty(smile)) {
                continue;
            }

            // Steps of 2 stop once the size falls below 7, so 8 ends at 6 and 7 at 5, and a very
            // wide smile may still overflow.
            while (keyPaint.measureText(smile) > iWidth && smileTextSize >= 7) {
                smileTextSize -= 2;

                keyPaint.setTextSize(smileTextSize);
            }
        }

        // After any shrink, the pressed smile size is capped at 1.1 times the new size. For example,
        // a new size of 10 caps it at 11.
        if (defaultSmileTextSize > smileTextSize) {
            pressedSmileTextSize = Math.min(pressedSmileTextSize, smileTextSize * 1.1f);
        }

        // The baseline is recomputed from the final size, centering the text box vertically as
        // layoutText does.
        Paint.FontMetrics fmText = keyPaint.getFontMetrics();
        smileBaseline = (int) ((iHeight - (fmText.descent + Math.abs(fmText.ascent))) / 2 + Math.abs(fmText.ascent));

        sizesFitted = true;
    }
}
