/*
 * Draws the Enter key, choosing its face from the editor's IME action bits. drawAction maps the
 * action id and enter mode to three fields: a resource id, whether that id is an icon or a string,
 * and whether a hint is shown. It then draws the background and calls drawContent, which reads
 * those fields. drawContent draws either an icon or a label shrunk to fit the upper band of the
 * key. When the hint is on, it also draws a small right-aligned hint in the lower corner. The
 * fields hold whatever the last drawAction call left in them.
 */
package com.zendezo.slideit.dataobject;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.zendezo.slideit.R;
import com.zendezo.slideit.text.PaintCache;
import com.zendezo.slideit.theme.KeyStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.TypefaceSpec;

public final class EnterKey extends TextArea {
    /**
     * Resource id of the face: passed to drawIcon when iconMode is true, read as a string resource
     * id otherwise.
     */
    private int actionResId = 28;
    private boolean iconMode = true;
    /**
     * When false, the action band is centered vertically and no hint text is drawn.
     */
    private boolean showHint = true;
    /**
     * Action bits kept by drawAction, including the no-enter-action flag; drawContent picks the
     * hint text from it.
     */
    private int actionType = 0;

    public EnterKey(Point origin, int width, int height, int theme, int icon, Point offset, boolean enabled, boolean highlighted,
            int leftPart, int middlePart, int rightPart, String text, float textSize) {
        super(origin, width, height, 5, 28, offset, true, true, 25, 26, 24, -1, text, textSize);
    }

    /**
     * Draws the action.
     * 
     * @param resources
     *            The resources of the application.
     * @param canvas
     *            The canvas to draw.
     * @param theme
     *            The theme for the keyboard.
     */
    public final void drawAction(Resources resources, Canvas canvas, Theme theme, int actionId, int layout, int enterMode) {
        // The Enter icon, unless a case below matches.
        actionResId = 28;
        // All three fields are reset on each call because they persist between calls, so a
        // previous action's face would otherwise carry over.
        iconMode = true;
        showHint = true;

        // Keeping IME_FLAG_NO_ENTER_ACTION in the value makes any action with that flag match no
        // case below, so it keeps the Enter icon; DONE (6) with the flag gives 0x40000006.
        actionType = (actionId & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION));
        // Without the flag, so the send check below applies whether or not the flag is set.
        int eaType = (actionId & EditorInfo.IME_MASK_ACTION);

        // When enterMode is 1, the action mapping is skipped and the Enter icon is drawn.
        if (enterMode != 1) {

            switch (actionType) {
            case EditorInfo.IME_ACTION_DONE:
                iconMode = true;
                actionResId = 29;
                showHint = false;
                break;
            case EditorInfo.IME_ACTION_GO:
                iconMode = false;
                actionResId = R.string.enter_action_go;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                iconMode = false;
                actionResId = R.string.enter_action_next;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                iconMode = true;
                actionResId = 30;
                break;
            default:
                break;
            }

            // Send changes the face only for layout 0 in enter mode 3; otherwise it keeps the
            // Enter icon.
            if (eaType == EditorInfo.IME_ACTION_SEND && layout == 0 && enterMode == 3) {
                iconMode = false;
                actionResId = R.string.ic_smile;
            }
        }

        // Background first, so the content lands on top of it.
        drawBackground(resources, canvas, theme);
        drawContent(resources, canvas, theme, false);
    }

    @Override
    protected final void drawContent(Resources resources, Canvas canvas, Theme theme, boolean pressed) {
        // Falls back to the theme's key button style when no style resolves.
        KeyStyle keyStyle = resolveTheme(theme);

        if (null == keyStyle) {
            keyStyle = theme.getKeyButton();
        }

        float iHeight = getHeight();
        int iWidth = getWidth();
        float scaleFactor = keyStyle.labelSize;

        // Top of the action band, measured from the key top; height 100, paddingTop 0.1 and
        // labelSize 0.5 give a band from 10 to 60.
        int actionTop = (int) (iHeight * keyStyle.paddingTop);

        int actualHeight = (int) (iHeight * scaleFactor);

        if (!showHint) {
            // Without a hint the band is centered instead: height 100 and band 50 give a top of
            // 25.
            actionTop = (int) iHeight / 2 - actualHeight / 2;
        }

        int halfWidth = iWidth / 2;

        // Keeps 8 pixels of the key width free as a margin for the icon or label.
        int allowWidth = iWidth - 8;
        if (iconMode) {
            drawableId = actionResId;
            drawIcon(resources, canvas, theme, actionResId, allowWidth, actualHeight, left + halfWidth, top + actionTop + actualHeight / 2);
        } else {
            // Replaces the inherited text with the action's string on every draw.
            text = resources.getString(actionResId);
            int textTop = top + actionTop;
            float fTextSize = actualHeight;
            // The label never starts larger than the key's own textSize.
            if (fTextSize > textSize) {
                fTextSize = textSize;
            }
            int textColor = pressed ? keyStyle.labelFeedbackColor : keyStyle.labelColor;
            String label = text;
            TypefaceSpec typefaceSpec = keyStyle.getTypefaceSpec();
            if (resources != null && !TextUtils.isEmpty(label)) {
                Paint textPaint = PaintCache.getTextPaint(fTextSize, textColor, typefaceSpec);
                Paint.FontMetrics fmText = textPaint.getFontMetrics();

                /*
                 * Shrink the text until it fits the allowed width and height
                 */
                for (float textHeight = fmText.descent + Math.abs(fmText.ascent); (textPaint.measureText(label) > allowWidth
                        || textHeight > actualHeight) && fTextSize >= 7.0f; textHeight = fmText.descent + Math.abs(fmText.ascent)) {
                    // Shrinking stops once the size drops below 7, so a long label can still
                    // overflow at that size.
                    fTextSize -= 1.0f;
                    textPaint.setTextSize(fTextSize);
                    fmText = textPaint.getFontMetrics();
                }

                // The baseline centers the text box in the band: band top plus half the spare
                // height plus the ascent.
                canvas.drawText(label, left + halfWidth,
                        textTop + (int) ((actualHeight - (fmText.descent + Math.abs(fmText.ascent))) / 2.0f
                        + Math.abs(fmText.ascent)), textPaint);
            }
        }

        if (showHint) {
            // Height left under the action band, that is, key height minus band height minus
            // actionTop; 100, 50 and 10 give 40.
            float leftHeight = (1.0f - scaleFactor) * iHeight - actionTop;
            // Only a plain send action, without the no-enter flag, shows the send hint; every
            // other action shows the other string.
            String actionText = (actionType == EditorInfo.IME_ACTION_SEND) ? resources.getString(R.string.enter_action_send) : resources
                    .getString(R.string.ic_hide);

            int textColor = pressed ? keyStyle.longpressFeedbackColor : keyStyle.longpressColor;

            int bottomPadding = (int) (iHeight * keyStyle.paddingBottom);
            int labelSpacing = (int) (iHeight * keyStyle.spaceVerticalLabels);
            // This local shadows the textSize field. With 40 left, bottom padding 10, spacing 5
            // and longpressSize 0.8, the hint size is 20.
            int textSize = (int) ((leftHeight - bottomPadding - labelSpacing) * keyStyle.longpressSize);
            Paint textPaint = PaintCache.createTextPaint(textSize, textColor, false, keyStyle.getSubTypefaceSpec());

            // No hint is drawn when no paint comes back.
            if (null != textPaint) {
                textPaint.setTextAlign(Paint.Align.RIGHT);

                Paint.FontMetrics fmText = textPaint.getFontMetrics();
                // Right-aligned, so the hint ends 8% of the width inside the right edge, with its
                // descent resting on the bottom padding.
                int rightInset = (int) (iWidth * 0.08);
                drawTextLine(resources, canvas, actionText, textPaint, textSize, right - rightInset, bottom - bottomPadding - (int) Math
                        .abs(fmText.descent));
            }
        }
    }
}
