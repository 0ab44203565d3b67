/*
 * Draws a gesture keyboard as an Android View and turns touch events into calls on an InputHandler
 * listener. onTouchEvent sends each down, move and up to handlePress, handleMove and
 * handleRelease. These hit-test through a KeyboardLayout, collect points into touchPoints and a
 * drawn Path, and report presses, releases and long presses to the listener. A Handler carries two
 * delayed messages: a long-press timer and a banner timeout. The fixed parts of each layout are
 * rendered into bitmaps set as the view background, and onDraw paints only what changes:
 * highlights, the gesture trail, the suggestion strip and banner text. initialize builds the
 * layout, lists and arrays, and resetState clears the fields and calls initialize again, so most
 * methods rely on initialize having run.
 */
package com.zendezo.slideit.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.JNIEngine;
import com.zendezo.slideit.R;
import com.zendezo.slideit.SlideITIME;
import com.zendezo.slideit.dataobject.CharBounds;
import com.zendezo.slideit.dataobject.CommonData;
import com.zendezo.slideit.dataobject.EnterKey;
import com.zendezo.slideit.dataobject.LabelKey;
import com.zendezo.slideit.dataobject.PointData;
import com.zendezo.slideit.dataobject.QWSecondChoiceList;
import com.zendezo.slideit.dataobject.RectArea;
import com.zendezo.slideit.dataobject.SlideRangeArea;
import com.zendezo.slideit.dataobject.SmileArea;
import com.zendezo.slideit.dataobject.Symbols;
import com.zendezo.slideit.dataobject.SymbolKey;
import com.zendezo.slideit.dataobject.TextArea;
import com.zendezo.slideit.dataobject.ToggleIconArea;
import com.zendezo.slideit.preference.KeyboardState;
import com.zendezo.slideit.preference.RuntimeState;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.shortcut.InputHandler;
import com.zendezo.slideit.text.BannerText;
import com.zendezo.slideit.text.PaintCache;
import com.zendezo.slideit.text.SlideITUtil;
import com.zendezo.slideit.text.TextConverter;
import com.zendezo.slideit.theme.BannerStyle;
import com.zendezo.slideit.theme.DrawableSet;
import com.zendezo.slideit.theme.KeyBackgrounds;
import com.zendezo.slideit.theme.LineStyle;
import com.zendezo.slideit.theme.TextStyle;
import com.zendezo.slideit.theme.Theme;
import com.zendezo.slideit.theme.ThemeManager;
import com.zendezo.slideit.theme.ThemeStyle;
import com.zendezo.slideit.theme.TypefaceSpec;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Custom keyboard view that draws the SlideIT keyboard and handles gesture input,
 * with typing-trajectory visualization, theme-aware key rendering, banner text display,
 * and symbol/smiley layouts.
 */
public class ViewKeyboard extends View
{      
    /**
     * Set by drawCharKeys when it relabels a key in right-to-left layouts. resetState clears it,
     * and initialize clears it for languages that are not right-to-left.
     */
    private RectArea lamAlefKey;
    /**
     * currentSolutionPage is the suggestion page on screen; solutionPageCount is how many pages
     * setMultipleSolutions laid out.
     */
    private int currentSolutionPage, solutionPageCount;
    /**
     * solutionStarts[p] is the first word index of page p and solutionStarts[p+1] is one past its
     * last word, so initialize's 11 slots hold bounds for up to 10 pages.
     */
    private int[] solutionStarts;
    /**
     * Screen rectangle of each suggestion word, indexed by word number; setMultipleSolutions fills
     * it, onDraw draws into it and findWordAt hit-tests against it.
     */
    private Rect[] wordRects;
    
    private boolean hebrew;
	/**
	 * Passed to layout.hitTest, so it changes what a touch hits; onDraw also draws the arrow icon
	 * only while it is false.
	 */
	private boolean showBanner;
	/**
	 * A short banner is drawn over the suggestion strip, and drawBanner schedules its timeout
	 * after 1000 ms instead of 3000 ms.
	 */
	private boolean bannerShort;
	
    /**
     * shifted or capsLock selects the upper-case background and labels; smileysMode swaps symbol
     * labels for smileys in layout 1.
     */
    private boolean shifted, capsLock, smileysMode;
    /**
     * alternateKeys picks the arrow icon variant and stops a key-row press from starting a trail;
     * thumbTack makes onDraw put icon 46 on key 47 in layout 1.
     */
    private boolean alternateKeys, thumbTack;
    private boolean pointerMode = true;
    /**
     * Layout index 0, 1 or 2; it selects hit-testing, the background bitmap and the branch of
     * onDraw. Any other value draws nothing in onDraw and sets no background.
     */
    private int currentLayout;

    /**
     * currentAction is the hitTest result of the current press and is -1 between touches.
     * addIconState 0, 1 or any other value picks how gestureKey is arranged and which icon covers
     * key 6. bannerType chooses the banner typeface when it is 1 to 9.
     */
    private int currentAction = -1, addIconState, bannerType = 2;
    /**
     * 1-based index of a letter key that onDraw redraws over the background in layout 0; 0 draws
     * none.
     */
    private int feedbackKey;
    /**
     * 0-based index of the suggestion given text color 6 and style 9 by setMultipleSolutions; -1
     * matches no word.
     */
    private int selectedSolution;
    private QWSecondChoiceList solutions;    
    /**
     * Kept as the empty string rather than null whenever the banner is cleared.
     */
    private String bannerText = "";
    /**
     * Index offset between symbol pages: the sum of buttonsPerLine over every line but the first,
     * set in initialize.
     */
    private int buttonOffset;
    
    private boolean typeSolution;
    /**
     * Position last handed to handlePress or handleMove; onTouchEvent drops moves within 2 pixels
     * of it.
     */
    private int lastX, lastY;
    
    /**
     * Created on the first long press on action 6 and reused afterwards; releaseResources drops
     * it.
     */
    private BannerPopup bannerPopup;
    
    /**
     * Bounds and tag byte of each symbol button, rebuilt by drawSymbolKeys each time layout 1 is
     * rendered; handlePress finds the nearest centre in it.
     */
    private CharBounds[] keyButtons;
    /**
     * Index into keyButtons of the button that onDraw redraws pressed in layout 1, or -1.
     */
    private int highlightedKey = -1;
    
    /**
     * symbolPage is the symbol page shown in layout 1. lastPointCount is the touchPoints size when
     * the long-press timer last restarted, or -1 between touches.
     */
    private int symbolPage, lastPointCount = -1;
    
    private KeyboardLayout layout;
    private Theme theme;
    private boolean solutionsOverflow, rightToLeft;
    
    /**
     * True from a press until its release; read through isInputActive.
     */
    private boolean inputActive;
    private long lastTouchTime;
    
    /**
     * Set when handleLongPress runs or through setLongPressState; restartLongPressTimer and
     * handleRelease clear it, and handleRelease passes it to the listener first.
     */
    private boolean longPressFired;
    
    /**
     * False after a press on action 6 while addIconState is non-zero; then restartLongPressTimer
     * schedules no long press for that touch.
     */
    private boolean longPressAllowed = true;
    
    //To handle the input action on this view
    private InputHandler listener;
    
    /**
     * Carries the delayed messages this view schedules: message 2 from restartLongPressTimer and
     * message 1 from drawBanner.
     */
    private final Handler uiHandler = new KeyboardHandler(this);

    /**
     * touchDown and touchReleasing are true only while handlePress or handleRelease runs, so
     * setters called from listener callbacks inside them can tell; setFeedBackKey,
     * setAddIconState, setBannerText, setMultipleSolutions and setScrollerPosition check them.
     */
    private boolean touchDown;
    private boolean touchReleasing;

    /**
     * Every accepted point of the current touch, capped at MAX_TRAJECTORY_POINTS; it is handed to
     * the listener on release and on a long press.
     */
    private ArrayList touchPoints;
    /**
     * pathPoints holds only the points that went into gesturePath, so onDraw can rebuild the trail
     * from its last trailLength points.
     */
    private ArrayList pathPoints;
    private Path gesturePath;

    /**
     * True while the current touch is drawing a trail; onDraw paints gesturePath only then.
     */
    private boolean drawingTrajectory;

    /**
     * Rendered backgrounds: normal and shifted for layout 0, one for layout 2, and cachedSymbolBg
     * for layout 1, which applyBackground renders again on each call.
     */
    private Bitmap cachedNormalBg, cachedShiftBg, cachedSymbolBg, cachedSecondBg;
    
    /**
     * Graffiti is available only in landscape; resetState reads the orientation again.
     */
    private boolean graffitiEnabled = KeyboardState.isLandscape();
    /**
     * Taken from settings.displaySlide in initialize; below 5 key-row moves stop extending the
     * drawn path, and onDraw keeps only this many trail points.
     */
    private int trailLength = 40; 
    
    private static final int MAX_TRAJECTORY_POINTS = 998;

    /**
     * Instantiates a new view keyboard.
     * 
     * @param context the context
     */
    public ViewKeyboard(Context context) 
    {
        // Builds the keyboard with no listener, so initialize gets no language code and uses the
        // default layout.
        super(context); 
        initialize();
    }
    
    /**
     * Instantiates a new view keyboard.
     * 
     * @param context the context
     * @param listener the input handler
     */
    public ViewKeyboard(Context context, InputHandler listener) 
    {
        super(context);     
        // Set before initialize, which asks the listener for the language code and IME options.
        this.listener = listener;
        initialize();
    }
 
    /**
     * Instantiates a new view keyboard from an XML layout definition.
     * 
     * @param context the context
     * @param attrs the XML attribute set
     */
    public ViewKeyboard(Context context, AttributeSet attrs)
    {
        // initialize is not called here, so layout, the touch lists and gesturePath stay null
        // until resetKeyboard or another reset runs.
        super(context, attrs);        
    }

    /**
     * Instantiates a new view keyboard from an XML layout definition with a style resource.
     * 
     * @param context the context
     * @param attrs the XML attribute set
     * @param defStyle the default style resource
     */
    public ViewKeyboard(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);        
    }
    
    /**
     * Returns the 1-based index of the suggestion under the point on the current page, or 0 when
     * there are no words, the page is empty or the point is outside gestureKey. With page starts
     * {0, 3, 5}, page 1 and a hit in wordRects[4], it returns 5.
     */
    private int findWordAt(PointData point) 
    {
		if((solutions != null) && (solutions.num_of_words > 0) &&
			((solutionStarts[currentSolutionPage+1]-solutionStarts[currentSolutionPage]) > 0))
		{
			RectArea gr = layout.gestureKey;
			// Edges count as inside here, while the Rect.contains call below excludes the right
			// and bottom edges.
			final boolean contains =
                    (point.x >= gr.left && point.x <= gr.right && point.y >= gr.top && point.y <= gr.bottom);
			if(contains)
			{
				for(int lp=solutionStarts[currentSolutionPage]; lp < solutionStarts[currentSolutionPage+1]; lp++)
				{
					if(wordRects[lp].contains(point.x, point.y))
					{
						return (lp+1);
					}
				}
			}
		}
		return 0;
	}
    
    /**
     * Starts a touch: hit-tests the clamped point, reports it to the listener with the word index,
     * flags and nearest symbol byte, restarts the long-press timer and, when layout and action
     * allow, starts gesturePath at the press point.
     */
    private synchronized void handlePress(int screenX, int screenY)
    {
    	inputActive = true;
    	
    	PointData clampedPoint = clampPoint(new PointData(screenX, screenY));
    	final int action = layout.hitTest(clampedPoint, currentLayout, showBanner, pointerMode);
        currentAction = action;        
        // Action 49 only starts speech-to-text: no point is recorded and no timer starts, and
        // handleMove and handleRelease stop early for it.
        if(currentAction == 49)
        {
            drawingTrajectory = false;
            listener.startSpeechToText();
            return;
        }
        else if(currentAction == 6)
        {
            if(addIconState == 0)
            {
                longPressAllowed = true;
                listener.vibrateBriefly();
            }
            else
            {
                longPressAllowed = false;
            }
        }
        
        // Layouts 0 and 2 may always trace; layout 1 traces only on action 22, with graffiti
        // available and switched on.
        boolean trackPath = ((currentLayout == 0) 
                    || (currentLayout == 2) 
                    || ((currentLayout == 1) 
                    && graffitiEnabled
                    && KeyboardState.graffiti_switch 
                    && (action == 22)));
        
        // In right-to-left layouts, a touch starting on the substituted key stored in lamAlefKey
        // never draws a trajectory.
        if(rightToLeft && (lamAlefKey != null) && lamAlefKey.contains(screenX, screenY))
        {
            trackPath = false;
        }
        
        boolean handled = false;
        // Action 41 only flips the graffiti switch; the listener gets no press, and handleRelease
        // then rebuilds the view.
        if(graffitiEnabled && (action == 41))
        {
            KeyboardState.graffiti_switch = !KeyboardState.graffiti_switch;
            handled = true;
        }
        
        if(!handled)
        {
            // A press starts a fresh trajectory whose first point is the press point itself.
            touchPoints.clear();
            pathPoints.clear();
            touchPoints.add(clampedPoint);
            final int wordIndex = findWordAt(clampedPoint);
            final int flags = computeFlags(clampedPoint);
            byte symbolByte = 0;
            
            // On action 2 in layout 1, the button with the nearest centre by Manhattan distance is
            // picked. A press at (50,40) against centres (45,38) and (60,40) gives distances 7 and
            // 10, so the first wins; a distance of 1000 or more finds nothing.
            if((currentLayout == 1) && (currentAction == 2))
            {
                int min = 1000, found = -1;
                final int buttonsLen = keyButtons.length;
                for(int i=0; i<buttonsLen; i++)
                {
                    final CharBounds key = keyButtons[i];
                    if(key == null) continue;
                    
                    final int fx = key.bounds.centerX(), fy = key.bounds.centerY();
                    int d = Math.abs(fx - clampedPoint.x);
                    d += Math.abs(fy - clampedPoint.y);
                    if(d < min)
                    {
                        min = d;
                        found = i;                        
                    }
                }
                
                if(found >= 0)
                {
                    highlightedKey = found;
                    symbolByte = keyButtons[found].character;
                }
                else
                {
                    highlightedKey = - 1;
                }
            }
            else
            {
                highlightedKey = - 1;
            }
            
            // symbolByte stays 0 outside layout 1 or when no button was found; wordIndex is 0 when
            // no suggestion was hit.
            listener.onTouchPressed(clampedPoint, action, wordIndex, flags, symbolByte);
            restartLongPressTimer();
            invalidate();
            
            if(trackPath)
            {
                // Only key rows without alternateKeys, or action 22, start a drawn trail; other
                // traceable actions still collect points.
                if(((currentAction == 2) && !alternateKeys) || (currentAction == 22))
                {
                    gesturePath.moveTo(screenX, screenY);
                    pathPoints.add(clampedPoint);
                    drawingTrajectory = true;
                }
            }
            else
            {
                drawingTrajectory = false;
            }
        }
    }
    
    /**
     * Extends the touch: the clamped point is hit-tested, added to touchPoints and, while the
     * finger stays on the pressed action, to the drawn path. The long-press timer restarts once
     * the finger leaves touchRadius of the point where it last restarted, or changes action.
     */
    private synchronized void handleMove(int screenX, int screenY)
    {
        PointData movePoint = clampPoint(new PointData(screenX, screenY));
        int newAction = layout.hitTest(movePoint, currentLayout, showBanner, pointerMode);
        if(currentAction != newAction) 
        {
            // Leaving the pressed action stops any key repeat the listener is running.
            listener.cancelRepeat();
        }

        // Checked after cancelRepeat, so a speech press still cancels repeat but records no
        // points.
        if(currentAction == 49) return;

        final boolean keyRowsMove = (newAction == 2);

        final boolean graffitiMove = (newAction == 22);

        boolean skipMove = false;
        // A key-row move over the right-to-left substituted key is dropped completely.
        if(rightToLeft && keyRowsMove && (lamAlefKey != null))
        {
            skipMove = lamAlefKey.contains(screenX, screenY);
        }

        if(!skipMove)
        {
            final int touchCount = touchPoints.size();
            boolean needsRedraw = false;

            // Points are added only up to MAX_TRAJECTORY_POINTS. The path grows only while the
            // finger stays on the action it pressed, and for key-row moves only when the trail is
            // long enough (5 or more) to be drawn.
            if(drawingTrajectory && (touchCount < MAX_TRAJECTORY_POINTS) && (keyRowsMove || graffitiMove))
            {
                // A trail only grows while the finger stays on the action it pressed; points on
                // other actions are dropped from both lists.
                if(currentAction == newAction)
                {
                    touchPoints.add(movePoint);                    
                    if((trailLength >= 5)||(graffitiMove))
                    {
                        gesturePath.lineTo(screenX, screenY);
                        pathPoints.add(movePoint);
                        needsRedraw = true;
                    }
                }
            }
            else if(touchCount < MAX_TRAJECTORY_POINTS)
            {
                touchPoints.add(movePoint);
            }
            else if(touchCount == MAX_TRAJECTORY_POINTS)
            {
                setBannerText(getResources().getString(R.string.alert_trajectory_message), 0);
                invalidate();
                return;
            }
            else
            {
                needsRedraw = true;
            }

            final int pointCount = touchPoints.size();
            if(pointCount > 1)
            {
                final int lastIdx = pointCount - 1;
                boolean isSameAction = false;
                // lastPointCount is the point count at the last restartLongPressTimer. If the finger is
                // still within touchRadius of that point and on the same action, the long-press
                // timer keeps running. Any other move restarts it.
                if((lastIdx >= lastPointCount) && (lastPointCount > 0))
                {
                    // lastPointCount is a count, so the point recorded at the last restart sits at
                    // index lastPointCount - 1.
                    final PointData prevPoint = (PointData) touchPoints.get(lastPointCount - 1);
                    final PointData curPoint = (PointData) touchPoints.get(lastIdx);
                    isSameAction = (PointData.getDistance(prevPoint, curPoint) < layout.touchRadius);
                }

                if(!isSameAction || (currentAction != newAction))
                {
                    // A move after the long press has fired (longPressFired) drops the suggestions
                    // that are shown, because the gesture has continued.
                    if(longPressFired && keyRowsMove)
                    {
                        final boolean hasContent = ((solutions != null) && (solutions.num_of_words > 0))
                            || !TextUtils.isEmpty(bannerText);
                        if(hasContent)
                        {
                            if(solutions != null)
                            {
                                solutions.removeAll();
                            }
                            needsRedraw = true;
                        }
                    }
                    // This also clears longPressFired and records the new count, so the next
                    // stillness test measures from this point.
                    restartLongPressTimer();
                }
            }

            // A move that only adds to touchPoints does not redraw.
            if(needsRedraw)
            {
                invalidate();
            }
        }
    }
    
    /**
     * Draws a dashed horizontal line at half height across the keyboard, stopping at graffitiWidth
     * when graffiti is on, where a grey vertical line runs from closeKey down. The height below
     * the line is stored in CommonData: a totalHeight of 301 gives a line at 150 and a bar of 151.
     */
    private void drawDivider(Canvas canvas)
    {
        int dividerEnd = layout.totalWidth;
        final int y = layout.totalHeight;
        
        if(graffitiEnabled && KeyboardState.graffiti_switch)
        {
            dividerEnd = KeyboardLayout.graffitiWidth;
            final RectArea closeKey = layout.closeKey;
            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.GRAY);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setStrokeWidth(2.0f);
            canvas.drawLine(dividerEnd - 2, closeKey.bottom, dividerEnd - 2, layout.totalHeight, linePaint);            
        }
        
        final int hy = y / 2;
        canvas.drawLine(0, hy, dividerEnd, hy, PaintCache.createDashedPaint());

        CommonData.getInstance().setGraffBar((short) (layout.totalHeight - hy));
    }

    /**
     * Stretches the theme drawable with the given style index over the key's bounds; nothing is
     * drawn when the theme has none.
     */
    private void drawIcon(Canvas canvas, RectArea key, int styleIndex)
    {        
        Drawable image = theme.getDrawableById(getResources(), styleIndex);
        if(image != null)
        {
        	image.setBounds(key.left, key.top, key.right, key.bottom);
        	image.draw(canvas);
        }
    }

    /**
     * keyButtons is rebuilt on every symbol render. layout.symbolKey is reused as a single stamp,
     * moved to each position and redrawn.
     */
    private void drawSymbolKeys(Canvas canvas, boolean upper)
    {
        final Symbols instance = Symbols.getInstance();
        keyButtons = new CharBounds[instance.numOfButtons];

        // Positions must be computed before getKeyCenter is read in the loop.
        layout.computeButtonPositions();        
        Resources res = getResources();       
        SymbolKey symbolKey = (SymbolKey) layout.symbolKey;
        final int kh = symbolKey.getHeight();
        final int kw = symbolKey.getWidth();
        
        // The smiley text is fitted once for the shared stamp before any button is drawn.
        if(smileysMode)
        {
        	symbolKey.fitSmileText(theme);
        }
        
    	// Three lines are walked, and buttonIndex runs on across lines, so keyButtons indices are
    	// continuous over the whole grid.
    	final int lineLen = 3;
        int buttonIndex = 0;
        
        for(int line=0; line < lineLen; line++)
        {
            for(int i=0; i < instance.buttonsPerLine[line]; i++)
            {
                Point pos = layout.getKeyCenter(buttonIndex, line);
                int symbolIndex;
                // Buttons before firstDynamic are the same on every page. Later ones are offset by
                // the page. With buttonOffset 16, page 2 and button 12, the index is 44.
                if(buttonIndex < instance.firstDynamic)
                {
                    symbolIndex = buttonIndex;
                }
                else
                {
                	symbolIndex = symbolPage * buttonOffset + buttonIndex;
                }

                String symbol;
                byte tag;
                if(smileysMode)
                {
                	// Smiley tags are 1-based; onDraw subtracts 1 when it looks the smiley up
                	// again.
                	symbol = instance.getSmile(buttonIndex);
                    tag = (byte) (buttonIndex + 1);
                }
                else
                {
                	String raw = instance.getSymbol(symbolIndex, rightToLeft);
                	tag = instance.getSymbolByte(symbolIndex);

                    if(upper)
                    {                            
                        symbol = SlideITUtil.capitalize(raw, true);
                    }
                    else
                    {
                        symbol = SlideITUtil.toLowerCase(raw);
                    }
                }
                
                // The bounds start at the point getKeyCenter returns and span the stamp's width
                // and height, the same origin setPosition gets.
                keyButtons[buttonIndex] = new CharBounds(new Rect(pos.x, pos.y, pos.x + kw, pos.y + kh), tag);
                symbolKey.setPosition(pos.x, pos.y);
                symbolKey.text = symbol;
                symbolKey.drawKey(res, canvas, theme, smileysMode, false);
                buttonIndex++;
            }
        }
    }
        
    /**
     * Draws letter keys from CommonData: all of them, or only the 1-based singleIndex when
     * singleKey is set. secondary takes labels from d__ instead of c__, and each label byte is
     * decoded with RuntimeState.charsetName, with a long-press label from longpresssymbols when
     * one exists.
     */
    private void drawCharKeys(Canvas canvas, boolean secondary, boolean singleKey, int singleIndex)
    {
        final CommonData cd = CommonData.getInstance();
        byte keyCount = cd.n_class__;

        Resources res = getResources();        
        LabelKey letterKey = (LabelKey) layout.letterKey;

        // Half sizes, because getKeyPosition gives the key centre and setPosition takes the
        // top-left corner.
        final int kh = letterKey.getHeight() / 2;
        final int kw = letterKey.getWidth() / 2;
        
        int startIdx = 0;
        
        if(singleKey)
        {
        	// singleIndex is 1-based like feedbackKey, so 3 draws key index 2; a value of 0
        	// returns without drawing.
        	startIdx = singleIndex - 1;
        	if((startIdx < 0) || (startIdx > keyCount)) 
        	{
        		return;
        	}
        }

        for(int i=startIdx; i<keyCount; i++)
        {
        	Point pos = layout.getKeyPosition(i); 

			byte keyByte;
			if(secondary == false)
			{
				keyByte = cd.c__[i];
			}
			else
			{
				keyByte = cd.d__[i];
			}

			String longPressLabel = "", label = "";
			try
			{
				label = new String(new byte[] {keyByte}, RuntimeState.charsetName);
			}
			catch(UnsupportedEncodingException e)
			{
			}

			// Any failure here, such as an index past longpresssymbols, leaves the long-press
			// label empty.
			try
			{
				byte longPressByte = cd.longpresssymbols[i];
				longPressLabel = new String(new byte[] {longPressByte}, RuntimeState.charsetName);
			}
			catch(Exception e)
			{
			}

			letterKey.setPosition(pos.x - kw, pos.y - kh);
			// In right-to-left layouts, this key byte gets a fixed replacement label. Its area is
			// stored in lamAlefKey, which press and move handling use to skip trajectories there.
			if((rightToLeft) && (keyByte == -125))
			{
				label = "\ufefb";
				lamAlefKey = new RectArea(letterKey);
			}

            letterKey.setLabels(label, longPressLabel);
            letterKey.drawKey(res, canvas, theme, singleKey);

            // In single-key mode only the key at startIdx is drawn.
            if(singleKey) break;
        }
    }
    
	/**
	 * Copies the list into an array; a null or empty list gives null, which callers count as
	 * length 0.
	 */
	private static PointData[] toPointArray(final ArrayList pointList)
	{
        if(pointList == null)
        {
        	return null;
        }
        
        final int count = pointList.size();
        
		if(count <= 0)
		{
			return null;
		}
        
		final PointData[] points = new PointData[count];
        for(int i=0; i<count; i++)
        {
        	points[i] = (PointData) pointList.get(i);
        }

		return points;
	}
	
	/**
	 * Returns 0x02 when suggestions overflow and the point lies in closeKey, otherwise 0. x is
	 * first capped at layout.maxX for left-to-right layouts, or raised to layout.minX for mirrored
	 * ones, before the test.
	 */
	private int computeFlags(final PointData movePoint) 
	{
		int flags = 0;
		int x = movePoint.x;

		if((rightToLeft==false) && (hebrew==false))
		{
			if(x > layout.maxX)
			{
				x = layout.maxX;
			}            
		}
		else
		{
			if(x < layout.minX)
			{
				x = layout.minX;
			}
		}
		
		if((solutions != null) && (solutions.num_of_words > 0) && (solutionsOverflow == true))
		{
			final RectArea rect = layout.closeKey;
			if(rect.contains(x, movePoint.y))
			{
				flags |= 0x02;
			}
		}
		
		return flags;
	}
    
    /**
     * Ends a touch: adds the release point, sends the whole trajectory, word index, flags and
     * long-press state to the listener, cancels the pending long press and clears every per-touch
     * field. Actions 41 and 49 end without calling the listener.
     */
    private synchronized void handleRelease(int screenX, int screenY)
    {
    	boolean handled = false;
    	if((graffitiEnabled) && (currentAction == 41))
    	{
    		handled = true;
    		// resetState rebuilds the layout and drops the cached backgrounds, so the divider
    		// drawn by renderBackground follows the switch flipped at press.
    		resetState(false);
    		invalidate();
    		inputActive = false;
    	}
    	else if(currentAction == 49)
    	{
    		currentAction = -1;
    		inputActive = false;
    		drawingTrajectory = false;
    		handled = true;
    	}
    	
    	if(!handled)
    	{
    		PointData clampedPoint = clampPoint(new PointData(screenX, screenY));
    		touchPoints.add(clampedPoint);        
            final PointData[] data = toPointArray(touchPoints);
            final int dl = (data != null) ? data.length : 0;

    		// The release point is hit-tested again, so the action sent may differ from
    		// currentAction.
    		listener.onTouchReleased(layout.hitTest(clampedPoint, currentLayout, showBanner, pointerMode), data, dl, findWordAt(clampedPoint), computeFlags(clampedPoint), longPressFired);
    		// Removing message 2 stops a pending long press from firing after the finger has
    		// lifted.
    		if(uiHandler != null) uiHandler.removeMessages(2);
            drawingTrajectory = false;
            touchPoints.clear();
            pathPoints.clear();
            gesturePath.reset();
            currentAction = -1;
            highlightedKey = -1;
            
            inputActive = false;
            longPressFired = false;
            longPressAllowed = true;
            lastPointCount = -1;
            // Read through getLastTouchTime.
            lastTouchTime = SystemClock.uptimeMillis();
            
            invalidate();
        }
    }
    
    /**
     * Without a listener the keyboard takes the default language. It is also the rebuild step at
     * the end of resetState.
     */
    private synchronized void initialize()
	{
        // PaintCache is set up before any paint is requested by the layout or the background
        // render below.
        PaintCache.init(getContext());
		buttonOffset = 0;
		String selectedLanguage = (listener != null) ? listener.getLanguageCode() : null;
		// "arb" and "per" set rightToLeft. "heb" sets hebrew only. Both mirror the layout, but
		// only rightToLeft reshapes text and uses lamAlefKey.
		if((TextUtils.isEmpty(selectedLanguage) == false) && (selectedLanguage.equals("arb") || selectedLanguage.equals("per")))
		{
		    rightToLeft = true;
		    hebrew = false;		    
		}
		else if((TextUtils.isEmpty(selectedLanguage) == false) && (selectedLanguage.equals("heb")))
		{
		    rightToLeft = false;
		    lamAlefKey = null;
		    hebrew = true;
		}
		else
		{
		    rightToLeft = false;
		    lamAlefKey = null;
		    hebrew = false;
		}
		
		// The speech button is shown only when it is installed and enabled in settings; without
		// settings it stays enabled.
		boolean sttEnabled = true;
		AppPreferences settings = AppPreferences.getInstance(getContext());
		if(settings != null)
		{
		    sttEnabled = settings.sttInstalled && settings.showSttButton;
		    trailLength = settings.displaySlide;
		    // longPressDelay is static, so this setting applies to every KeyboardLayout user.
		    KeyboardLayout.longPressDelay = settings.longPressTime;
		}

		// The theme survives resetState(false), so it is loaded only on the first call or after a
		// shutdown reset or releaseResources.
		if(theme == null)
		{
			ThemeManager themeManager =	new ThemeManager(getContext());
			theme = themeManager.getCurrentTheme();
		}

		layout = new KeyboardLayout(selectedLanguage, settings);
		
        layout.buildKeys(getResources(), sttEnabled);
        layout.applyTheme(theme);
        
        // The native engine is told the new keyboard height each time the layout is rebuilt.
        JNIEngine.setKeyboardHeight(layout.totalHeight);

        touchPoints  = new ArrayList(100); 
        pathPoints  = new ArrayList(100);
        gesturePath = new Path();
        gesturePath.incReserve(100);
        // 11 slots let setMultipleSolutions record bounds for up to 10 pages.
        solutionStarts = new int[11];
        wordRects = new Rect[QWSecondChoiceList.MAX_WORDS];
            	
		final Symbols si = Symbols.getInstance();
		for(int i=1; i<si.nLines; i++)
		{
			buttonOffset += si.buttonsPerLine[i];
		}

		// The caches are empty after a reset, so this renders the current layout's background
		// anew.
		applyBackground(currentLayout);
    }
    
    /**
     * Runs when the long press is due. On action 6 with addIconState 0 it shows the banner popup;
     * otherwise it hands the current trajectory to listener.onLongPress and records its length.
     */
    final synchronized void handleLongPress()
    {
        longPressFired = true;
    	if((currentAction == 6) && (addIconState == 0))
        {
    		if(bannerPopup == null)
    		{
    			bannerPopup = new BannerPopup(getContext(), this);
    		} 
    		
    		if(listener != null)
    		{
    			listener.vibrateBriefly();
    		}
    		
    		// Fullscreen placement is used only in landscape and only when the context is the
    		// SlideITIME service.
    		boolean fullscreen = false;
    		if(KeyboardState.isLandscape())
    		{
        		Context context = getContext();
        		if(context != null)
        		{
        			if(context instanceof SlideITIME)
        			{
        				SlideITIME ime = (SlideITIME) context;
        				fullscreen = ime.isFullscreenMode(); 
        			}
    				else
    				{
    					fullscreen = false;
    				}
        		}
    		}
    		else
    		{
    			fullscreen = false;
    		}
    		
	    	// Prepared on every long press with the current theme and text direction.
	    	bannerPopup.prepare(getContext(), theme, (hebrew == true) || (rightToLeft == true));
	    	
	    	BannerPopup bp = bannerPopup; 
	    	
	    	int x = 0;
	    	int y = getHeight();
	    	boolean mirror = hebrew || rightToLeft;
	    	// A negative offset places the popup half its height above the view's top.
	    	int popupTop = -1 * bp.getHeight() / 2;
	    	// Mirrored layouts push the popup to the right screen edge.
	    	if(mirror)
	    	{
	    	    x = ScreenMetrics.screenWidth - bp.getWidth();
	    	}
	    	
	    	if(fullscreen)
	    	{	    		
	        	// In fullscreen the popup is anchored from the bottom, half its height above the
	        	// view height; setKeyboardHeight moves it in the same way.
	        	bp.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, x, y - bp.getHeight() / 2);
	    	}
	    	else
	    	{
		    	bp.showAtLocation(this, Gravity.TOP | Gravity.LEFT, x, popupTop);
	    	}
        } 
        else
        {
        	final PointData data[] = toPointArray(touchPoints);
        	// Recording the count here makes handleMove measure later drift from the point where
        	// the long press fired.
        	lastPointCount = (data != null) ? data.length : 0;
        	if(lastPointCount > 0)
        	{
        		listener.onLongPress(currentAction, data, lastPointCount);
        	}
        }
    }   
    
    /**
     * Clears longPressFired and records the point count that later moves compare against. It then
     * restarts message 2 with longPressDelay.
     */
    private final void restartLongPressTimer()
    {
    	longPressFired = false;
        
        // touchPoints can be null while resetState is rebuilding, so the count is only read when
        // the list exists.
        if(touchPoints != null)
        {
            lastPointCount = touchPoints.size();
        }
        
        if(uiHandler != null)
        {
            uiHandler.removeMessages(2);
            // For action 6, the timer is restarted only when the press allowed it
            // (longPressAllowed).
            if((currentAction != 6) || (longPressAllowed == true))
            {
            	uiHandler.sendEmptyMessageDelayed(2, KeyboardLayout.longPressDelay);    
            }
        }
    }
    
    /**
     * Sets key 9's variant: 3 for caps lock, 2 for shift, and 1 when neither is on or the layout
     * is mirrored. Nothing changes when key 9 is not a ToggleIconArea.
     */
    private void updateShiftIcon()
    {
        RectArea k = layout.getKey(currentLayout, 9);
        ToggleIconArea shiftKey = (k != null) && (k instanceof ToggleIconArea) ? (ToggleIconArea) k : null;
        if(shiftKey != null)
        {
        	final boolean mirror = hebrew || rightToLeft;

        	if(((shifted == true) || (capsLock == true)) && !mirror)
        	{
        		if(capsLock == true)
        		{
        			shiftKey.setVariant(3);
        		}
        		else
        		{
        			shiftKey.setVariant(2);
        		}            
        	}        
        	else
        	{
        		shiftKey.setVariant(1);
        	}
        }
    }
    
    /**
     * Dismisses the banner popup, sends key code 24 as a tap and fully resets the view.
     */
    public final void closeKeyboard()
    {
    	if((bannerPopup != null) && (bannerPopup.isShowing() == true))
    	{
    		bannerPopup.dismiss();
    	}
    	
    	// Key code 24 is sent as a press followed by a release.
    	listener.sendKeyCode(24, true);
    	listener.sendKeyCode(24, false);
    	// true also releases the theme, so the following initialize loads the current theme again.
    	resetState(true);
    	requestLayout();
    }
    
    /**
     * Adjusts the keyboard height by the given delta and persists the change.
     * 
     * @param delta the height adjustment in pixels (positive or negative)
     */
    public final synchronized void setKeyboardHeight(int delta)
    {
    	// Any exception in the update is swallowed and leaves the height as it was.
    	try
    	{
	    	int newHeight = getHeight() + delta;
	    	// The new height must lie strictly between the limits; a height equal to either does
	    	// nothing.
	    	if((newHeight > KeyboardState.minKeyboardHeight) && (newHeight < KeyboardState.maxKeyboardHeight))
	    	{
		    	// Stored as a normalized ratio rather than pixels, in the settings field and in
		    	// preferences for the current orientation.
		    	float newRatio = KeyboardLayout.toNormalized(newHeight);
	    		if(listener != null)
	    		{
	    			listener.vibrateBriefly();
	    		}
	            
	            Resources r = getResources();
	            AppPreferences settings = AppPreferences.getInstance(getContext());
	            String prefKey = "";
	            
	            if(KeyboardState.isLandscape())
	            {
	    		    settings.landscapeKeyboardHeight = newRatio;
	    		    prefKey = r.getString(R.string.pref_kbdheightlandscape_key);  
	    		    
	    	        Context context = getContext();
	    	        if(context != null)
	    	        {
	    	            if((context instanceof SlideITIME))
	    	            {
	        	            SlideITIME ime = (SlideITIME) context;
	        	            // A popup shown in fullscreen is moved to sit half above the new
	        	            // height, the same place handleLongPress gives it.
	        	            if((ime.isFullscreenMode() == true) && (bannerPopup != null) && (bannerPopup.isShowing() == true))
	        	            {
	        	                if((hebrew == true) || (rightToLeft == true))
	        	                {
	        	                    bannerPopup.update(ScreenMetrics.screenWidth - bannerPopup.getWidth(), newHeight - bannerPopup.getHeight() / 2, bannerPopup.getWidth(), bannerPopup.getHeight());
	        	                }
	        	                else
	        	                {
	        	                    bannerPopup.update(0, newHeight - bannerPopup.getHeight() / 2, bannerPopup.getWidth(), bannerPopup.getHeight());
	        	                }
	        	            }
	    	            }
	    	        }
	    	               
	            }
	            else
	            {
	                settings.portraitKeyboardHeight = newRatio;
	                prefKey = r.getString(R.string.pref_kbdheightportrait_key);                
	            }

	            Context context = getContext();
				try
				{
					// Written under the orientation key in the private prefslideit file; a failure
					// there is ignored and the settings field keeps the new ratio.
					SharedPreferences.Editor editor = context.getSharedPreferences("prefslideit", Context.MODE_PRIVATE).edit();
					if(editor != null)
					{
						editor.putFloat(prefKey, newRatio);
						editor.commit();
					}
				}
				catch(Exception e)
				{
				}
	            
	            // resetState rebuilds the layout from the updated settings and requestLayout makes
	            // onMeasure report the new size.
	            resetState(false);
	            requestLayout();     
	    	}
    	}
    	catch(Exception e)
    	{
    	}
    }
    
    /**
     * Forces a redraw if solutions or banner text are currently showing.
     * 
     * @param force unused
     */
    public final void refreshSolutions(boolean force) 
	{
		if(((solutions != null) && (solutions.num_of_words > 0)) || (TextUtils.isEmpty(bannerText) == false))
		{
			invalidate();
		}
	}

    /**
     * Sends key code 98 as a key release.
     */
    public final void sendCancel()
    {
    	listener.sendKeyCode(98, false);
    }
    
    /**
     * Sends a single key tap (down + up) followed by shift reset if needed.
     * 
     * @param keyCode the key code to send
     */
    public final void sendKeyTap(final int keyCode)
    {
    	listener.sendKeyCode(keyCode, true);
    	listener.sendKeyCode(keyCode, false);
        // A tap made while shifted or in caps lock also sends sendSpecialKey(false, false).
        if((shifted == true) || (capsLock == true))
        {
        	listener.sendSpecialKey(false, false);
        }
        
        // The view is reset with the theme kept, then redrawn.
        resetState(false);
        invalidate();
    }
    
    /**
     * Returns true if the user is currently touching this view.
     * 
     * @return true if touch input is active
     */
    public final boolean isInputActive()
    {
        return inputActive;
    }
    
    /**
     * Returns the uptime of the last completed touch interaction.
     * 
     * @return the last touch timestamp in milliseconds
     */
    public final long getLastTouchTime()
    {
    	return lastTouchTime;
    }
    
    /**
     * Resets the keyboard state without releasing the theme.
     */
    public final void resetKeyboard()
    {
        resetState(false);
    }
    
    public final boolean isSmileysMode()
    {
        return smileysMode;
    }
    
    /**
     * Marks a long press whose output the input handler applied, as handleLongPress does.
     */
    public final void setLongPressState(boolean fired)
    {
        longPressFired = fired;
    }
    
    /**
     * Returns true if a smiley key is highlighted in the current layout.
     * 
     * @return true if a key is currently highlighted
     */
    public final boolean hasHighlightedKey()
    {
    	return (smileysMode && (highlightedKey >= 0));
    }
    
    /**
     * Clears the current banner text and hides the banner.
     */
    public final void clearBanner()
    {
    	if(TextUtils.isEmpty(bannerText) == false)
        {
    		bannerText = "";
    		// A short banner shown over suggestions hands the strip back to them; otherwise the
    		// banner is hidden.
    		if((bannerShort == true) && (solutions != null) && (solutions.num_of_words > 0))
            {
                showBanner = true;
            }
            else
            {
            	showBanner = false;
            }
            
            bannerShort = false;
    		invalidate();    		    			
        }
    }
    
    /**
     * Releases all cached bitmaps, theme resources, and the banner popup.
     */
    public final void releaseResources()
    {
        // With the bitmaps dropped, the next applyBackground renders them again.
        cachedNormalBg = cachedShiftBg = cachedSymbolBg = cachedSecondBg = null;
        try
		{
            if(theme != null)
            {
                theme.releaseResources();
            }          
            if((bannerPopup != null) && (bannerPopup.isShowing() == true))
            {
                bannerPopup.dismiss();
            }
		}
		catch(Exception e)
		{
		}
		// theme and bannerPopup are nulled even when releasing them throws; renderBackground and
		// handleLongPress create them again when needed.
		theme = null;
		bannerPopup = null;
    }
    
    /**
     * Draws only the changing parts over the background bitmap, in a separate branch for each
     * layout index.
     */
    @Override
    protected void onDraw(Canvas canvas)
    { 
        switch(currentLayout)
        {
            case 0: 
            {
            	boolean mirror = rightToLeft || hebrew;
            	
                // The shift key's current variant is drawn over the bitmap, which holds it at
                // variant 1; mirrored layouts skip it.
                if((shifted || capsLock) && (mirror == false))
                {
                	RectArea shiftKey = layout.getKey(currentLayout, 9);
                	if(shiftKey != null)
                	{
                		shiftKey.draw(getResources(), canvas, theme);
                	}
                }

				// The feedback key is redrawn alone, with shifted labels when shift or caps lock
				// is on.
				if(feedbackKey != 0) 
				{
					drawCharKeys(canvas, shifted || capsLock, true, feedbackKey);
				}
                
                // Actions above 2 are keys from getKey; only those marked highlighted get their
                // themed overlay.
                if(currentAction > 2)
                { 
                    RectArea hl = layout.getKey(currentLayout, currentAction);  
                    if((hl != null) && (hl.highlighted == true))
                    {
                    	hl.drawTheme(getResources(), canvas, theme);
                    }
                }
                
                // addIconState 1 draws icon 13, or 21 when mirrored; any other non-zero state
                // draws 14, or 22 when mirrored.
                if(addIconState != 0)
                {
                    RectArea addIconKey = layout.getKey(currentLayout, 6);
                    if(addIconState == 1)
                    {
                    	if(mirror == true)
                    	{
                    		drawIcon(canvas, addIconKey, 21);
                    	}
                    	else
                    	{
                    		drawIcon(canvas, addIconKey, 13);
                    	}
                    }
                    else
                    {
                    	if(mirror)
                    	{
                    		drawIcon(canvas, addIconKey, 22);
                    	}
                    	else
                    	{
                    		drawIcon(canvas, addIconKey, 14);
                    	}
                    }
                }
                else if((longPressAllowed == true) && (currentAction == 6))
                {
                    RectArea addIconKey = layout.getKey(currentLayout, 6);
                    if(mirror == true)
                    {
                    	drawIcon(canvas, addIconKey, 52);
                    }
                    else
                    {
                    	drawIcon(canvas, addIconKey, 51);
                    }
                }
                
                if(drawingTrajectory == true && (gesturePath.isEmpty() == false))
                {
                	int trailPointCount = pathPoints.size();
                    // On key rows a trail longer than trailLength is rebuilt from its last
                    // trailLength points: 60 points with trailLength 40 keep points 20 to 59. At a
                    // trailLength of 5 or below nothing is drawn in this case.
                    if(trailPointCount > trailLength && currentAction==2)
                    {
                    	if(trailLength > 5)
                    	{
                        	// gesturePath itself is rewritten, so later lineTo calls in handleMove
                        	// continue from the shortened path.
                        	gesturePath.reset();
                        	PointData firstPoint = (PointData)pathPoints.get(trailPointCount-trailLength);
                        	gesturePath.moveTo(firstPoint.x, firstPoint.y); 
                        	for(int pIndex=trailPointCount-trailLength+1; pIndex<trailPointCount; pIndex++)
                        	{                        		
                        		PointData currentPoint = (PointData)pathPoints.get(pIndex);
                        		gesturePath.lineTo(currentPoint.x, currentPoint.y); 
                        	}
        					canvas.drawPath(gesturePath, PaintCache.getHighlightPaint(theme));
                    	}
                    }
                    else
                    {
                        canvas.drawPath(gesturePath, PaintCache.getHighlightPaint(theme));
                    }
                } 
                
                // whether the arrow icon of the banner may be drawn
                boolean showArrow = true;
                // Suggestions take the strip; a short banner is drawn in their place instead.
                if((solutions != null) && (solutions.num_of_words > 0)) 
                {                   
                	if(bannerShort)
                	{
                		drawBanner(canvas, false);
                	}
                	else
                	{
                		final RectArea kr = layout.gestureKey;
                		final int top = kr.top;
                		final int bottom = kr.bottom;
                		final int height = kr.getHeight();
                		final BannerStyle colors = theme.getBannerStyle();

                		boolean showSeparator;
                		boolean showSideSeparator;
                		boolean hasSeparatorImage;
                		boolean hasSideImage;
                		Drawable separatorImage;
                		Drawable sideImage;
                		// Without a banner style, dashed separators are drawn between words and
                		// beside the close key.
                		if(colors != null)
                		{
                			showSeparator = colors.showSeparator;
                			showSideSeparator = colors.showSideSeparator;
                			if(showSeparator && !TextUtils.isEmpty(colors.separatorImage))
                			{
                				separatorImage = theme.loadDrawable(getResources(), colors.separatorImage, true);
                				hasSeparatorImage = (separatorImage != null);
                			}
                			else
                			{
                				hasSeparatorImage = false;
                				separatorImage = null;
                			}

                			if(showSideSeparator && !TextUtils.isEmpty(colors.sideSeparatorImage))
                			{
                				sideImage = theme.loadDrawable(getResources(), colors.sideSeparatorImage, true);
                				hasSideImage = (sideImage != null);
                			}
                			else
                			{
                				hasSideImage = false;
                				sideImage = null;
                			}
                		}
                		else
                		{
                			showSeparator = true;
                			hasSeparatorImage = false;
                			sideImage = null;
                			separatorImage = null;
                			showSideSeparator = true;
                			hasSideImage = false;
                		}

                		int separatorGap;
                		int separatorWidth;
                		Paint separatorPaint;
                		// Separator image width is capped at themeOffsetX - 2 and centred in the
                		// gap: themeOffsetX 20 and an image 24 wide give width 18 and gap 1.
                		if(hasSeparatorImage)
                		{
                			separatorWidth = separatorImage.getIntrinsicWidth();
                			if(separatorWidth > layout.themeOffsetX - 2)
                			{
                				separatorWidth = layout.themeOffsetX - 2;
                			}
                			separatorGap = (layout.themeOffsetX - separatorWidth) / 2;
                			separatorPaint = null;
                		}
                		else
                		{
                			separatorPaint = PaintCache.getDashedOutlinePaint(theme);
                			separatorGap = layout.themeOffsetX / 2;
                			separatorWidth = 1;
                		}

                		// The close key and its side separator appear only when the suggestions
                		// span more than one page.
                		if(solutionsOverflow)
                		{
                			final RectArea closeKey = layout.closeKey;
                			Drawable closeImage = theme.getDrawableById(getResources(), closeKey.drawableId);
                			if(closeImage != null)
                			{
                				closeImage.setBounds(closeKey.left, closeKey.top, closeKey.right, closeKey.bottom);
                				closeImage.draw(canvas);
                			}

                			if(showSideSeparator)
                			{
                				if(hasSideImage)
                				{
                					int sideWidth = sideImage.getIntrinsicWidth();
                					if(sideWidth > layout.themeOffsetX - 2)
                					{
                						sideWidth = layout.themeOffsetX - 2;
                					}

                					// The side separator sits just outside closeKey: on its left
                					// for left-to-right layouts, on its right when mirrored.
                					if(!rightToLeft && !hebrew)
                					{
                						sideImage.setBounds(closeKey.left - 1 - sideWidth, top, closeKey.left - 1, bottom);
                					}
                					else
                					{
                						sideImage.setBounds(closeKey.right + 1, top, sideWidth + (closeKey.right + 1), bottom);
                					}
                					sideImage.draw(canvas);
                				}
                				else
                				{
                					LineStyle line = (colors != null) ? colors.sideSeparatorLine : null;
                					Paint linePaint = PaintCache.getDashedLinePaint(line);
                					int lineOffset;
                					if(line != null)
                					{
                						// Offset of half the stroke width plus one keeps the line
                						// clear of the key: a width of 3 gives an offset of 2.
                						lineOffset = (int) (line.getWidth() / 2.0f) + 1;
                					}
                					else
                					{
                						lineOffset = 1;
                					}

                					if(!rightToLeft && !hebrew)
                					{
                						canvas.drawLine(closeKey.left - lineOffset, top, closeKey.left - lineOffset, bottom, linePaint);
                					}
                					else
                					{
                						canvas.drawLine(closeKey.right + lineOffset, top, lineOffset + closeKey.right, bottom, linePaint);
                					}
                				}
                			}
                		}

                		// Baseline that centres the text box vertically: height 60, ascent -30 and
                		// descent 8 give halfHeight 11 and a baseline at top + 41.
                		Paint.FontMetrics fm = PaintCache.getCenterTextPaint(theme, layout.textSize, 1, 0).getFontMetrics();
                		float halfHeight = (height - (fm.descent + Math.abs(fm.ascent))) / 2.0f;
                		int leading = (int) (Math.abs(fm.ascent) + halfHeight);
                		final int pageEnd = solutionStarts[currentSolutionPage + 1];
                		for(int w = solutionStarts[currentSolutionPage]; w < pageEnd; w++)
                		{
                			String word = solutions.getWord(w);
                			// Right-to-left words are reshaped for display, and mirrored words are
                			// reversed when reverseRtlText is set.
                			if(hebrew || rightToLeft)
                			{
                				if(rightToLeft)
                				{
                					word = TextConverter.getInstance().toDisplayText(word);
                				}
                				AppPreferences settings = AppPreferences.getInstance(getContext());
                				if((settings != null) && settings.reverseRtlText)
                				{
                					word = BannerText.reverseText(word);
                				}
                			}

                			// Empty words get neither text nor a separator.
                			if(!TextUtils.isEmpty(word))
                			{
                				canvas.drawText(word, wordRects[w].centerX(), top + leading,
                						PaintCache.getCenterTextPaint(theme, solutions.mTextSize[w], solutions.mTextColorArray[w],
                						solutions.mTextStyleArray[w]));
                				// A separator follows every word on the page but the last, in the
                				// gap to its right, or to its left when mirrored.
                				if(showSeparator && (w < pageEnd - 1))
                				{
                					if(hasSeparatorImage)
                					{
                						if(!hebrew && !rightToLeft)
                						{
                							separatorImage.setBounds(wordRects[w].right + separatorGap, top,
                									wordRects[w].right + separatorGap + separatorWidth, bottom);
                						}
                						else
                						{
                							separatorImage.setBounds(wordRects[w].left - separatorGap - separatorWidth, top,
                									wordRects[w].left - separatorGap, bottom);
                						}
                						separatorImage.draw(canvas);
                					}
                					else if(!hebrew && !rightToLeft)
                					{
                						canvas.drawLine(wordRects[w].right + separatorGap, top, wordRects[w].right + separatorGap, bottom, separatorPaint);
                					}
                					else
                					{
                						canvas.drawLine(wordRects[w].left - separatorGap, top, wordRects[w].left - separatorGap, bottom, separatorPaint);
                					}
                				}
                			}
                		}
                		// The strip covers the arrow area, so the arrow icon is not drawn.
                		showArrow = false;
                	}
                }
                
              	// Banner text is drawn only when there are no suggestions; text longer than 2
              	// characters also hides the arrow.
              	if((TextUtils.isEmpty(bannerText) == false) && ((solutions == null) || (solutions.num_of_words == 0)))
                {
                    if(bannerText.length() > 2)
                    {
                       showArrow = false;
                    }                       
                    
                   	// drawBanner reserves room for the arrow only when the arrow will be drawn,
                   	// that is while showBanner is false.
                   	drawBanner(canvas, (showArrow && (showBanner == false)));                     
                }

				// Arrow icons: 11, or 19 when mirrored, with alternateKeys; 12, or 20 when
				// mirrored, without.
				if((showBanner == false) && (showArrow == true))
                {
                    RectArea arrowKey = layout.getKey(currentLayout, 20);
                    if(alternateKeys == true)
                    {
                    	if(mirror == true)
                    	{
                            drawIcon(canvas, arrowKey, 19);
                    	}
                    	else
                    	{
                            drawIcon(canvas, arrowKey, 11);                    		
                    	}
                    }                       
                    else
                    {
                    	if(mirror == true)
                    	{
                    		drawIcon(canvas, arrowKey, 20);
                    	}
                    	else
                    	{
                    		drawIcon(canvas, arrowKey, 12);
                    	}
                    }
                }
            }
            break;
            
            case 1:
            {
                // Key 43 shows "page/pages", so page 0 of 3 reads "1/3"; in smileys mode it shows
                // the symbols string.
                final Symbols instance = Symbols.getInstance();
                RectArea nextLayout = layout.getKey(1, 43);
                if((instance != null) && (nextLayout != null))
                {
                    Resources res = getResources();
                    String caption = (smileysMode)
                    		? res.getString(R.string.ic_symbols) : symbolPage + 1 + "/" + instance.layouts;

                    if((nextLayout != null) && (nextLayout instanceof TextArea))
                    {
                        TextArea captionKey = (TextArea) nextLayout;
                        captionKey.text = caption;
                        captionKey.draw(getResources(), canvas, theme);
                    }

                    if(smileysMode)
                    {
                        // The smiley key is redrawn over the background while smileys mode is on.
                        RectArea smilesKey = layout.getKey(1, 13);
                        if(smilesKey != null)
                        {
                            smilesKey.draw(res, canvas, theme);
                        }
                    }
                }   
                
                // The pressed symbol button is redrawn in its pressed look at its stored bounds,
                // with the caption cased by shift or caps lock.
                if((highlightedKey != -1) && (currentAction == 2) 
                						&& (keyButtons != null) && (highlightedKey >= 0) && (highlightedKey < keyButtons.length))
                {
                    final CharBounds key = keyButtons[highlightedKey];                    
                    if(key != null)
                    {
                        final Rect rect = key.bounds;
                        SymbolKey drawButton = (SymbolKey) layout.symbolKey;  
	                    drawButton.setBounds(rect.left, rect.top, rect.right, rect.bottom);                                        
	                    String caption = "";
	                    final Symbols symbols = Symbols.getInstance();
	                    if(smileysMode)
	                    {
	                        // Smiley tags are 1-based, so 1 is subtracted for getSmile.
	                        caption = symbols.getSmile(key.character - 1);
	                    }
	                    else
	                    {
	                        caption = symbols.getSymbol(key.character, rightToLeft);
	                        if((shifted == true) || (capsLock == true))
	                        {                       	
	                            caption = caption.toUpperCase();
	                        }
	                        else
	                        {
	                        	caption = caption.toLowerCase();
	                        }
	                    }
	                    
	                    drawButton.text = caption;
	                    drawButton.drawKey(getResources(), canvas, theme, smileysMode, true);
                    }
                }
                
                if(currentAction > 2)
                { 
                    RectArea hl = layout.getKey(currentLayout, currentAction);  
                    if((hl != null) && (hl.highlighted == true))
                    {
                    	hl.drawTheme(getResources(), canvas, theme);
                    }
                }

            	if(thumbTack)
            	{	
            		drawIcon(canvas, layout.getKey(currentLayout, 47), 46);
            	}
                
                if(alternateKeys)
                {
                	drawIcon(canvas, layout.getKey(currentLayout, 20), 44);
                }
                
                // The graffiti trail in layout 1 is drawn with the outline paint and only while
                // graffiti is switched on.
                if(graffitiEnabled && KeyboardState.graffiti_switch && drawingTrajectory && (gesturePath.isEmpty() == false))
                {
                	canvas.drawPath(gesturePath, PaintCache.getOutlinePaint(theme));
                }                
            }
            break;
            
            case 2:
            {            
            	if(currentAction > 2)
                {   
            		RectArea hl = layout.getKey(currentLayout, currentAction);  
                    if((hl != null) && (hl.highlighted == true))
                    {
                    	hl.drawTheme(getResources(), canvas, theme);
                    }
                }
            	// Layout 2 draws the trail with the outline paint and without shortening it to
            	// trailLength.
            	if((drawingTrajectory) && (gesturePath.isEmpty() == false))
            	{
            		canvas.drawPath(gesturePath, PaintCache.getOutlinePaint(theme));
            	}
            	            	
                // As in layout 0, banner text appears only when there are no suggestions, here
                // never with arrow room.
                if((TextUtils.isEmpty(bannerText) == false) && ((solutions == null) || (solutions.num_of_words == 0)))
                {  
                   	drawBanner(canvas, false);
                }
            }
            break;

            default:
            break;
        }
    }
    
    /**
     * Draws bannerText centred in gestureKey, shrinking the font one pixel at a time until it fits
     * or drops to 4 px. It then replaces any pending message 1 with a new one, 1000 ms away for a
     * short banner and 3000 ms otherwise.
     */
    private void drawBanner(Canvas canvas, boolean arrowShown)
    {          
        TextStyle tl = null;
        BannerStyle banner = theme.getBannerStyle();
        if(banner != null)
        {
            tl = banner.textStyle;
        }
        if(tl==null)
        {
            tl = BannerStyle.defaultTextStyle();
        }
        TypefaceSpec typeface = tl.getTypeface();
    	    	       	
    	int bannerWidth  = layout.gestureKey.getWidth();
        // When the arrow is shown, the banner leaves room for key 20, the arrow icon drawn in onDraw.
        if(arrowShown == true)
        {
            RectArea arrowKey = layout.getKey(0, 20);
            if(arrowKey != null)
            {
                bannerWidth -= arrowKey.getWidth();
            }
        }
        
    	final int height = layout.gestureKey.getHeight();
    	final int top = layout.gestureKey.top;
    	int fontPx = (int) (height * tl.getSizeRatio());
    	TypefaceSpec font = typeface;
    	// A bannerType from 1 to 9, or a style with no typeface, uses the theme's suggestion style
    	// for that type.
    	if(((bannerType > 0) && (bannerType < 10)) || (typeface == null))
    	{
    		font = theme.getSuggestionStyle(bannerType);
    	}
    	
    	int y, x;

        final Paint textPaint = PaintCache.getTextPaint(fontPx, tl.getTextColor(), font);
        // The shrink changes the size of the paint object from PaintCache in place.
        while((textPaint.measureText(bannerText) > bannerWidth) && (fontPx >= 5))
        {
        	fontPx--;
        	textPaint.setTextSize(fontPx);
        }
        
        Paint.FontMetrics f = textPaint.getFontMetrics();
        float halfHeight = (height - (f.descent + Math.abs(f.ascent))) / 2.0f;
        int leading = (int) (Math.abs(f.ascent) + halfHeight);

        y = top + leading;
        x = layout.gestureKey.left + (bannerWidth / 2);
        
    	// Mirrored layouts measure the centre from the right edge, so reserved arrow room falls on
    	// the left.
    	if((rightToLeft==true) || (hebrew == true))
    	{
    		x = layout.gestureKey.right - (bannerWidth / 2);
    	}	  
    	
    	canvas.drawText(bannerText, x, y, textPaint);           	 
		
		uiHandler.removeMessages(1);
		if(bannerShort == true)
		{
			uiHandler.sendEmptyMessageDelayed(1, 1000);
		}
		else
		{
			uiHandler.sendEmptyMessageDelayed(1, 3000);
		}
    }
       
    /**
     * Renders the fixed layer of currentLayout into a new bitmap of the full keyboard size: board,
     * bar, menu and dismiss keys, each enabled key, then letters, symbols or the divider. Theme
     * images from the layout's style layer are tried first, falling back to the area's own
     * drawing.
     */
    private Bitmap renderBackground(boolean upper)
    {
    	// The theme is null after releaseResources, so it is loaded here when needed.
    	if(theme == null)
		{
			ThemeManager themeManager =	new ThemeManager(getContext());
			theme = themeManager.getCurrentTheme();
		}
		
        Bitmap bitmap = Bitmap.createBitmap(layout.totalWidth, layout.totalHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        
        Resources res = getResources();
        
        KeyBackgrounds bg = null;
        ThemeStyle style = theme.getStyle();
        if(style != null)
        {
        	if(currentLayout == 0)
            {
        		bg = style.mainLayer;
            }
            else if(currentLayout == 1)
            {
            	bg = style.altLayer;
            }
            else if(currentLayout == 2)
            {
            	bg = style.extraLayer;
            }
        }
        
        boolean applied = false;
        RectArea area = layout.boardKey;
        DrawableSet images = null;
        
        if((bg != null) && ((images = bg.board) != null))
        {
        	applied = area.drawIcon(res, canvas, theme, images);
        }
        
        if(applied == false)
        {
            area.draw(res, canvas, theme);        	
        }

        applied = false;
        area = layout.overlayKey;
        // Layouts 0 and 2 use overlayKey for the bar; layout 1 uses bottomBarKey.
        if(currentLayout == 0 || (currentLayout == 2))
        {
        	area = layout.overlayKey;
        }
        else if(currentLayout == 1)
        {
        	area = layout.bottomBarKey;
        }      

        if((bg != null) && ((images = bg.bar) != null))
        {
        	applied = area.drawIcon(res, canvas, theme, images);
        }
        
        if(applied == false)
        {
        	area.draw(res, canvas, theme);        	
        } 
        
        if((currentLayout == 0) || (currentLayout == 2))
        {
            area = layout.menuKey;
            if(area != null)
            {
            	area.draw(res, canvas, theme);
            }
            area = layout.dismissKey;                
            if(area != null)
            {
                area.draw(res, canvas, theme);
            }
        }
    	final int keyCount = layout.getKeyCount(currentLayout);        
        for(int i=0; i < keyCount; i++)
        {
        	area = layout.getKeyAt(currentLayout, i);
            if(!area.enabled)
            {
                continue;
            }            
            // themeType 5 is drawn through EnterKey with the editor's IME options and the enter
            // mode from settings, 2 without settings.
            if(area.themeType == 5)
            {
                int imeOptions = (listener != null) ? listener.getImeOptions() : 0;
                AppPreferences settings = AppPreferences.getInstance(getContext());
                int enterMode = (settings != null) ? settings.enterMode : 2;
                if((area != null) && (area instanceof EnterKey))
                {
                    ((EnterKey) area).drawAction(getResources(), canvas, theme, imeOptions, currentLayout, enterMode);
                }                
            }
            else if(area.themeType == 9)
            {
            	// The shift key goes into the bitmap at variant 1; updateShiftIcon then sets the
            	// real variant for onDraw's overlay.
            	if(area instanceof ToggleIconArea)
            	{
                    ToggleIconArea shiftToggle = (ToggleIconArea) area;
                    shiftToggle.setVariant(1);
                    shiftToggle.draw(res, canvas, theme);
                    updateShiftIcon();
            	}
            }
            else
            {
            	area.draw(res, canvas, theme);
            }
        }
        
        // upper picks shifted letter bytes in layout 0 and capitalized symbols in layout 1.
        if(currentLayout == 0)
        {            
        	drawCharKeys(canvas, upper, false, 0);       	
        }
        else if(currentLayout == 1)
        {
        	drawSymbolKeys(canvas, upper);
        }
        else if(currentLayout == 2)
        {
        	drawDivider(canvas);        
        }
        
        // Graffiti adds the divider to layouts 0 and 1; layout 2 has it in any case.
        if(graffitiEnabled && KeyboardState.graffiti_switch)
        {
	        if( (currentLayout == 0) || (currentLayout == 1))
	        {
	        	drawDivider(canvas);        
	        }
        }
        
        return bitmap;
    }
    
    /**
     * Changes and returns the same point, bounded to 0 to totalWidth - 1 and 0 to totalHeight - 1:
     * (-5, 400) with a height of 300 becomes (0, 299).
     */
    private PointData clampPoint(final PointData data)
    {
        if(data.x < 0)
        {
            data.x = 0;
        }        
        if(data.y < 0)
        {
            data.y = 0;
        }
        if(data.x >= layout.totalWidth)
        {
            data.x = layout.totalWidth - 1;
        }
        if(data.y >= layout.totalHeight)
        {
            data.y = layout.totalHeight - 1;
        }
        return data;
    }
      
    /**
     * Sets the background for a layout: layout 0 keeps separate shifted and unshifted caches,
     * layout 2 one upper-case render, and layout 1 is rendered again on every call, which also
     * rebuilds keyButtons for hit-testing.
     */
    private void applyBackground(final int type)
    {                      
        switch(type)
        {
        	case 0: 
			{
				if((shifted == true) || (capsLock == true))
	            {
					if(cachedShiftBg == null)
					{
						cachedShiftBg = renderBackground(true);
					}
					setBackgroundDrawable(new BitmapDrawable(cachedShiftBg));
	            }
				else
				{
					if(cachedNormalBg == null)
					{
						cachedNormalBg = renderBackground(false);
					}					
					setBackgroundDrawable(new BitmapDrawable(cachedNormalBg));
				}
			}
			break;
	    	
	    	case 1: 
	    	{
	    		cachedSymbolBg = renderBackground(shifted || capsLock);
	    		setBackgroundDrawable(new BitmapDrawable(cachedSymbolBg));
            }
	    	break;
	    	
	    	case 2:
	    	{
	    		if(cachedSecondBg == null)
				{
	    			cachedSecondBg = renderBackground(true);
				}
				setBackgroundDrawable(new BitmapDrawable(cachedSecondBg));
	    	}
	    	break;

	    	default:
	    	break;
        }                        
    }
    
    /**
     * Returns fields to their start values, drops the caches and the shared Symbols and PaintCache
     * state, then calls initialize to rebuild the layout. With shutdown true the theme is released
     * as well, ignoring failures.
     */
    private void resetState(boolean shutdown)
    {
    	graffitiEnabled = KeyboardState.isLandscape();
    	touchDown = false;
    	touchReleasing = false;
    	drawingTrajectory = false;
    	showBanner = false;
    	bannerShort = false;
    	currentAction = -1;
        // The lists and path are nulled here and created again by initialize at the end.
        touchPoints = null;
        pathPoints = null;
        gesturePath = null;
    	highlightedKey = -1;
        keyButtons = null;
        smileysMode = false;
        lastX = 0;
        lastY = 0;        
        lastPointCount = -1;
        longPressFired = false;
        addIconState = 0;
        solutionsOverflow = false;
        solutions = null;
        longPressAllowed = true;
        lamAlefKey = null;
        // Language flags are cleared and set again by initialize from the listener's language
        // code.
        rightToLeft = false;
        hebrew = false;
        layout = null;
        cachedNormalBg = cachedShiftBg = cachedSymbolBg = cachedSecondBg = null;
        Symbols.reset();
        PaintCache.clearCache();
		if(shutdown)
		{
			try
			{
				theme.releaseResources();
			}
			catch(Exception e)
			{
			}
			finally
			{
				theme = null;
			}
		}
		// initialize must come last, after every field it reads or rebuilds has been reset.
		initialize();
    }
    
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) 
    {        
        // The measure specs are ignored; the view asks for exactly the layout's size.
        setMeasuredDimension(layout.totalWidth, layout.totalHeight);
    }
	
	@Override
	public boolean onTouchEvent(MotionEvent evt)
	{
		final int x = (int) evt.getX();
		final int y = (int) evt.getY();
		
		switch(evt.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			// touchDown is true only while handlePress runs, which setFeedBackKey and
			// setAddIconState check.
			touchDown = true;
			handlePress(x, y);
			touchDown = false;
			break;
			
		case MotionEvent.ACTION_UP:
			// touchReleasing is true only while handleRelease runs, so callbacks made during it
			// can hide the banner or change the suggestion page.
			touchReleasing = true;
			handleRelease(x, y);
			touchReleasing = false;
			break;
			
		case MotionEvent.ACTION_MOVE:
			// Moves within 2 px of the last handled point on both axes are dropped: from
			// (100,100), (102,99) is ignored and (103,100) is handled.
			final int jitter = 2;
			if(((x >= (lastX - jitter)) && (x <= (lastX + jitter)) && (y >= (lastY - jitter)) && (y <= (lastY + jitter)))) break;
			lastX = x;
			lastY = y;
			handleMove(x, y);			
			break;
			
		default: break;
		}
		// Returning true keeps this view receiving the rest of the gesture; actions other than
		// down, up and move are ignored.
		return true;
	}

	/**
	 * Ignored while a press is being handled or when the state is unchanged; otherwise gestureKey
	 * is arranged as normal for 0, side for 1 and drag for any other value.
	 */
	public void setAddIconState(int state)
	{
		if((touchDown == false) && (addIconState!=state))
		{
			addIconState = state;
			SlideRangeArea rangeArea = (SlideRangeArea) layout.gestureKey;
			
			if(addIconState == 0)
			{					
				rangeArea.applyNormal();
			}
			else if(addIconState == 1)
			{
				rangeArea.applySide();
			}				
			else 
			{
				rangeArea.applyDrag();
			}
		}
	}
	
	public void setBannerText(String text, int type)
	{
		setBannerText(text, type, false);
	}
	
	/**
	 * Non-empty text sets the banner and shows it unless it is shorter than 2 characters. Empty
	 * text clears it, but hides the banner only during a release.
	 */
	public void setBannerText(String text, int type, boolean shortMessage)
	{
	    if(TextUtils.isEmpty(text) == false)
	    {   	   
    	    bannerShort = shortMessage;
        	bannerText = text;
        	bannerType = type;
        	showBanner = true;
        	if(text.length() < 2)
        	{
        		showBanner = false;
        	}
	    }
	    else
        {	    	
        	bannerShort = false;
	    	if(touchReleasing == true)
	    	{	    		
	    		showBanner = false;
	    	}
	    	bannerText = "";
        }
	}

	public void setCalibration(boolean calibration, int x, int y)
	{
	}

	/**
	 * Only a change updates the shift icon and renders the background again.
	 */
	public void setCaps(boolean caps)
	{
		if(capsLock != caps)
		{
			capsLock = caps;
			updateShiftIcon();
			applyBackground(currentLayout);
		}
	}

	/**
	 * applyBackground runs only on a change, so setting the same layout again keeps the current
	 * bitmap.
	 */
	public void setCurrentLayout(int layoutIndex)
	{
		if(currentLayout != layoutIndex)
		{
			currentLayout = layoutIndex;
			applyBackground(layoutIndex);
		}
	}

	/**
	 * Accepted only from inside press or release handling; other calls are ignored.
	 */
	public void setFeedBackKey(int key)
	{
		if((touchDown == true) || (touchReleasing == true))
		{
			feedbackKey = key;
		}
	}

	public void setGraffitiPattern(boolean enabled)
	{
	}

    public void setIsTextSecondChoice(boolean value)
    {
        showBanner = value;
    }

	public void setKeyboardMode(boolean isAlternate)
	{
		alternateKeys = isAlternate;
	}

	public void setMainText(String text, int type)
	{
	}

	public void setMode(boolean mode)
	{
		pointerMode = mode;
	}

	/**
	 * Stores the suggestions and splits them into pages that fit gestureKey's width, filling
	 * solutionStarts and wordRects. A page takes words while their widths plus a themeOffsetX gap
	 * each fit; leftover width is spread evenly over the page's words. An empty or null list
	 * resets the page counters.
	 */
	public void setMultipleSolutions(QWSecondChoiceList choices)
	{
		solutions = choices;
		
        if((solutions != null) && (solutions.num_of_words > 0))
        {
        	showBanner = true;
        	solutionsOverflow  = false;
        	solutionPageCount = 0;
        	solutionStarts[solutionPageCount] = 0;
        	int wordsCount = solutions.num_of_words;
        	
        	final RectArea kr = layout.gestureKey;
            final int kw = kr.getWidth();
            final int top = kr.top;
            final int bottom = kr.bottom;
            final int ofs = layout.themeOffsetX;
            
        	while(solutionStarts[solutionPageCount] < wordsCount)
        	{     	
        		int extraSpace = 0;
        		int realSpace = 0;
        		solutionPageCount++;
        		// More than 10 pages ends the layout; words after the tenth page get no position.
        		if(solutionPageCount > 10)
        		{
        			return;
        		}
        		solutionStarts[solutionPageCount] = solutionStarts[solutionPageCount-1];
        		
        		int accWidth = 0;
                int pageWordCount = 0;
                int previousWidth = 0;
                
        		for(int i=solutionStarts[solutionPageCount-1]; i<wordsCount; i++)
        		{		      
                    if(i == selectedSolution)
                	{
       					solutions.mTextColorArray[i] = 6;
                        solutions.mTextStyleArray[i] = 9;
                	}
                    
                    solutions.mTextSize[i] = layout.textSize;
                	Paint tp = PaintCache.getCenterTextPaint(theme, layout.textSize, solutions.mTextColorArray[i], solutions.mTextStyleArray[i]);
                	String word = solutions.getWord(i);
                    if(rightToLeft)
                    {
                        word = TextConverter.getInstance().toDisplayText(word);
                    }
                    
                	int wordWidth = (int)tp.measureText(word);
                	// Words narrower than themeOffsetY take that width.
                	if(wordWidth < layout.themeOffsetY)
                	{
                	 	wordWidth = layout.themeOffsetY;
                	}

                	wordRects[i] = new Rect(0, top, wordWidth, bottom);
                	// A word plus its gap that would pass the width ends the page before it: width
                	// 480, 400 used, word 70 and gap 20 make 490, which is over.
                	if((accWidth+wordWidth+ofs) > kw)
     			   	{
            	        // A word too wide to fit alone is shrunk in steps of 2 until it fits with
            	        // the close key or the size drops below 7, and kept, so a page is never
            	        // empty.
            	        if(pageWordCount==0)
                        {
            	            int fittedWidth = wordWidth;
                            float textsize = layout.textSize;
            	            while(((fittedWidth+ofs+layout.closeKey.getWidth()) > kw) && (textsize >= 7.0f))
                            {                               
                                textsize -= 2.0f;
                                tp.setTextSize(textsize);
                                fittedWidth = (int)tp.measureText(word);
                            }

            	            solutions.mTextSize[i] = textsize;       	            
            	        	previousWidth = fittedWidth+ofs;
            	        	wordRects[i].right = fittedWidth;
            	        	accWidth += previousWidth;	            	        	
            	        	pageWordCount++;
                        }
                    	break;
     			   	}		
                	previousWidth = wordWidth+ofs;
                	accWidth += previousWidth;
                	pageWordCount++;           	
        		}
        		
        		// True whenever this page holds fewer words than the whole list, so every page of
        		// a multi-page list, the last included, sets the overflow flag and makes room for
        		// closeKey.
        		if(pageWordCount < wordsCount)
        		{        			
        		    // If the close key no longer fits, the last word moves to the next page,
        		    // keeping at least one word.
        		    if(accWidth+layout.closeKey.getWidth() > kw)
        		    {
        		        if(pageWordCount > 1)
        		        {
                            pageWordCount--;                                                   
        		        	accWidth -= previousWidth;
        		        }
        		    }        			
        			
        			// overlap is the part of closeKey wider than the margin outside gestureKey on
        			// its side; it reduces the free width.
        			int overlap;
        			if(rightToLeft || hebrew)
        			{
        				overlap = layout.closeKey.getWidth() - kr.left;
        			}
        			else
        			{
        				overlap = layout.closeKey.getWidth() - (layout.totalWidth - kr.right);
        			}
        			           			
        			if(overlap > 0)
        			{        				
        			 	extraSpace = -overlap;
        			}
        			
        			solutionsOverflow = true;
        		}
        		
        		// The start of the next page becomes this page's start plus its word count.
        		solutionStarts[solutionPageCount] += pageWordCount;
        		
        		// Free width is split between the words: width 480, 420 used and 3 words give 20
        		// each. A single word gets none, and a negative share becomes 0.
        		int space = extraSpace + (kw - accWidth);  
        		if(pageWordCount > 1)
        		{
        			realSpace = space / pageWordCount;
        		}     		
        		
        		if(realSpace < 0)
        		{
        		    realSpace = 0;
        		}
        		
        		// Left-to-right pages start at kr.left, each word starting one gap after the
        		// previous word's right edge, widened by its share.
        		if((rightToLeft == false) && (hebrew == false))
        		{
        			for(int i=solutionStarts[solutionPageCount-1]; i<solutionStarts[solutionPageCount]; i++)
            		{
            			if(i == solutionStarts[solutionPageCount-1])
            			{
            				wordRects[i].offsetTo(kr.left, top);
            				wordRects[i].right += realSpace;
            			}
            			else
            			{
            				int xOffset = wordRects[i-1].right + ofs;    
                			wordRects[i].offsetTo(xOffset, top);
                			wordRects[i].right += realSpace;
            			}
            		}
        		}
        		else
        		{        			
        			// Mirrored pages start at kr.right and move leftwards in the same way.
        			for(int i=solutionStarts[solutionPageCount-1]; i<solutionStarts[solutionPageCount]; i++)
            		{
            			if(i == solutionStarts[solutionPageCount-1])
            			{
            				int wordWidth = wordRects[i].width();
            				wordWidth+=realSpace;
            				int wordLeft = kr.right - wordWidth;         	
                			wordRects[i].set(wordLeft, top, kr.right, bottom);
            			}
            			else
            			{
            			    int xOffset = wordRects[i-1].left - ofs;            			    
            			    int wordWidth = wordRects[i].width();
                            wordWidth+=realSpace;
                			wordRects[i].set(xOffset - wordWidth, top, xOffset, bottom);
            			}
            		}
        		}
        	}      	
        }
        else
        {
        	currentSolutionPage = 0;
	    	solutionPageCount = 0;
	    	// The banner is hidden only during a release and only when it holds no text.
	    	if((touchReleasing == true) && (TextUtils.isEmpty(bannerText)) == true)
        	{
        		showBanner = false;
        	}       	        	
        }
	}

	/**
	 * In layout 1, subLayout -1 goes to the first symbol page, 2 to the next and 1 to the
	 * previous, wrapping over Symbols.layouts: page 2 of 3 with 2 goes to page 0. In layout 0 it
	 * resets symbolPage and moves the suggestion page.
	 */
	public void setScrollerPosition(int subLayout, int wordCount, boolean solutionPressed)
	{
        if(currentLayout == 1)
        {
            final Symbols symbols = Symbols.getInstance();
            int newPage = symbolPage;
            if(subLayout == -1)
            {
            	newPage = 0;
            }
            else if(subLayout == 2)
            {
                newPage = (symbolPage + 1) % symbols.layouts;
            }
            else if(subLayout == 1)
            {            	
            	newPage = ((symbolPage - 1) >= 0) ? symbolPage - 1 : symbols.layouts - 1;
            }
                            
            if((subLayout == -1)||(subLayout == 1)||(subLayout == 2))
            {        	
            	symbolPage = newPage;     	          	
            	// The symbol bitmap is dropped and rendered again for the new page.
            	cachedSymbolBg = null;
            	applyBackground(currentLayout);
            }
        }
		else if(currentLayout == 0)
		{
			int newPage = 0;
            symbolPage = 0;
			
			// A press on a solution with subLayout 0 or below leaves the suggestion page unchanged.
			if((solutionPressed==true) && (subLayout<=0))
			{			
				return;
			}
						
			// The suggestion page changes only during a release. A zero wordCount or subLayout
			// returns to page 0.
			if(touchReleasing)
			{
				if((wordCount != 0) && (subLayout != 0))
				{
					if(subLayout==2)
				   	{
			        	// Wraps around: page 1 of 2 with subLayout 2 goes to page 0.
			        	newPage = (currentSolutionPage+1)%solutionPageCount;
			        }
				   	else if(subLayout==1)
				   	{			   		
				   		newPage = ((currentSolutionPage - 1) >= 0) ? currentSolutionPage - 1 : solutionPageCount - 1;
		            }
				   	else
				   	{
				   		// Any other subLayout leaves the page unchanged.
				   		return;
				   	}
				}
			    // Reached with newPage 0 when wordCount or subLayout is 0.
			    currentSolutionPage = newPage;
            }            
		}	    	
	}

	public void setSelectedSolution(int pos)
	{
		// Converts the 1-based position to the 0-based index setMultipleSolutions compares
		// against; 0 gives -1, which matches no word.
		selectedSolution = pos-1;		
	}

	public void setShift(boolean shifted)
	{
		// Only a change updates the shift icon and renders the background again.
		if(this.shifted != shifted)
		{
			this.shifted = shifted;
			updateShiftIcon();
			applyBackground(currentLayout);
		}
	}

	public void setSmileysLayout(boolean inSmiles)
	{
		if(smileysMode != inSmiles)
    	{
    		smileysMode = inSmiles;    	
    		
    		// Key 13 in layout 1 shows its pressed state while smileys mode is on.
    		RectArea smilesKey = layout.getKey(1, 13);
    		if((smilesKey != null) && (smilesKey instanceof SmileArea))
    		{    	    		    			
    			((SmileArea) smilesKey).setPressed(smileysMode);
    		}
    		
    		// Only layout 1 is rendered again now; another layout picks up the change at its next
    		// render.
    		if(currentLayout==1)
    		{    		    			
    			cachedSymbolBg = null;
    			applyBackground(currentLayout);    			
    		}    	
    	}
	}
	
	public void setThumbTack(boolean enabled)
	{		
		thumbTack = enabled;
	}
	
	public void setTypeSolution(boolean enabled)
	{
		typeSolution = enabled;
	}
}
