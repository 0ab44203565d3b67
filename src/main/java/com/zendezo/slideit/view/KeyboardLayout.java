/*
 * Builds the geometry of an on-screen gesture keyboard. It turns unit sizes into pixel rows,
 * places the key centres that CommonData shares, and fills three lists of hit areas that hitTest
 * scans for touches. The constructor runs initLayout, which sizes the rows and the handle bar from
 * ScreenMetrics and the saved height preference, creates the banner keys and then calls
 * computeKeyPositions. buildKeys must run before hitTest, getKey and computeButtonPositions, which
 * read the lists it fills; applyTheme then sizes the slide range and the popup from the theme's
 * banner ratios. Several static fields are shared by all instances and are rewritten by each new
 * layout.
 */
package com.zendezo.slideit.view;

import android.content.res.Resources;
import android.graphics.Point;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.JNIEngine;
import com.zendezo.slideit.R;
import com.zendezo.slideit.dataobject.BackgroundArea;
import com.zendezo.slideit.dataobject.CommonData;
import com.zendezo.slideit.dataobject.EnterKey;
import com.zendezo.slideit.dataobject.LabelKey;
import com.zendezo.slideit.dataobject.PointData;
import com.zendezo.slideit.dataobject.RectArea;
import com.zendezo.slideit.dataobject.SettingData;
import com.zendezo.slideit.dataobject.SlideRangeArea;
import com.zendezo.slideit.dataobject.SmileArea;
import com.zendezo.slideit.dataobject.SymbolKey;
import com.zendezo.slideit.dataobject.SymbolTextArea;
import com.zendezo.slideit.dataobject.Symbols;
import com.zendezo.slideit.dataobject.TextArea;
import com.zendezo.slideit.dataobject.ToggleIconArea;
import com.zendezo.slideit.preference.RuntimeSettings;
import com.zendezo.slideit.preference.ScreenMetrics;
import com.zendezo.slideit.theme.BannerStyle;
import com.zendezo.slideit.theme.Theme;

import java.util.ArrayList;

/**
 * Layout represents the keyboard layout. Keystrokes are identified in unique integer.
 */
public final class KeyboardLayout {
	/**
	 * Shared by every instance and rewritten by initLayout: 1 on compact screens, otherwise 1.25;
	 * it also caps the text size adjustment there.
	 */
	public static float scaleFactor = 1.25f;

	/**
	 * Height of the handle keys.
	 */
	private static int rowHeight = 26;

	/**
	 * Convenient conversion from pixels to normalized coordinates.
	 * @param y
	 * @return normalized y coordinate
	 */
	public static float toNormalized(int y) {
		// Subtracts the handle bar height and divides by the 138-unit board height in pixels, so
		// with rowHeight 52 and density 2 a y of 328 maps to 1.0 and a y of 52 maps to 0.
		// rowHeight is the static value from the most recent initLayout, and userKeyScale is not
		// part of the divisor.
		return (y - rowHeight) / (138f * ScreenMetrics.density);
	}

	public static int referenceWidth = 550;

	/**
	 * Reset to 100 times density by initLayout. When the side bar is on the right, buildKeys also
	 * uses it as graffitiWidth and as the left inset of the buttons.
	 */
	public static int sideBarWidth = 100;

	/**
	 * Right edge of the graffiti pad: the side bar in dual pane, else the whole width.
	 */
	public static int graffitiWidth;

	/**
	 * Milliseconds a touch is held before it counts as a long press.
	 */
	public static int longPressDelay = 550;

	private final String prefName = "KBDPreference";
	/**
	 * Small key width.
	 */
	private final int smallKeyWidth = 22;

	/**
	 * Key scale changes size of all keys.
	 */
	private float keyScale = 1.2f;
	/**
	 * keyScale is clamped to maxScale from above; below minScale it becomes the user scale times a
	 * fixed constant instead, so for example 0.5 gives about 0.615.
	 */
	private final float maxScale = 1.2f;
	private final float minScale = 0.75f;

	/**
	 * Gap between key rows.
	 */
	private int gap = 3;

	/**
	 * Row heights and positions here are unit defaults; initLayout replaces them with pixel values
	 * scaled by density and userKeyScale.
	 */
	private int row1Height = 32;
	private int row2Height = 32;
	private int row3Height = 32;
	private int smallRowHeight = 28;

	/**
	 * Each row top lies one row height plus one gap below the previous one, starting one gap below
	 * the handle bar.
	 */
	private int row0Y = rowHeight + gap;
	private int row1Y = row0Y + row1Height + gap;
	private int row2Y = row1Y + row2Height + gap;
	private int row3Y = row2Y + row3Height + gap;

	/**
	 * Set by applyTheme from the gesture key height times the banner's popup ratio.
	 */
	float popupHeight;

	/**
	 * Both text sizes are set in initLayout from the letter key height and passed to the text keys
	 * that buildKeys creates, so initLayout must run first.
	 */
	float textSize;
	private float smallTextSize;

	private final int maxKeysPerRow = 100;

	// key map.
	private int[][] keyIndexMap = new int[3][50];
	/**
	 * One Point per letter line, used as a pair: x holds the left pixel limit and y the right
	 * pixel limit, both already scaled and offset.
	 */
	private Point linePoints[] = new Point[3];

	/**
	 * Three raw lists of RectArea hit areas filled by buildKeys. hitTest scans a list in insertion
	 * order and returns the first area that contains the touch, so small keys are added before the
	 * wide row backgrounds they overlap.
	 */
	private ArrayList[] keyLists;

	/**
	 * Both arrays hold 35 entries, so CommonData's key count and the sum of keys per line must
	 * stay within 35.
	 */
	private int[] keyX = new int[35]; // x-positions of key centers.
	private int[] keyY = new int[35]; // center y offset.

	/**
	 * Null until computeButtonPositions runs; getKeyCenter fills them on first use.
	 */
	private int[] buttonXs = null;
	private int[] rowYs = null;

	private String language = "eng";

	/**
	 * Template letter key. Its width spaces the letter centres, its size gives touchRadius and the
	 * text sizes, and applyTheme casts it to LabelKey.
	 */
	RectArea letterKey;

	/**
	 * Its width is the width of every symbol button in computeButtonPositions; applyTheme casts it
	 * to SymbolKey.
	 */
	RectArea symbolKey;

	/**
	 * Gesture only key.
	 */
	RectArea gestureKey;

	/**
	 * Board key.
	 */
	RectArea boardKey;

	/**
	 * Bottom bar Key.
	 */
	RectArea bottomBarKey;

	/**
	 * Spans the full width at handle height; its height also sets the command text size in
	 * buildKeys.
	 */
	RectArea overlayKey;

	/**
	 * Left-to-right layouts pin both right edges to the screen edge with setRight. In
	 * right-to-left layouts only dismissKey is moved there, and closeKey stays in the left corner.
	 */
	RectArea dismissKey;
	RectArea closeKey;

	/**
	 * Its right edge and dismissKey's left edge bound gestureKey horizontally in dual pane.
	 */
	RectArea menuKey;

	/**
	 * Both offsets are the 240-unit board width in pixels times the banner style's ratios, set in
	 * applyTheme.
	 */
	int themeOffsetX;

	int themeOffsetY;

	/**
	 * Touch radius.
	 */
	int touchRadius;

	/**
	 * Touch clamp bounds set in initLayout: x stays within 10 pixels of either edge, and y at most
	 * 10 pixels above the bottom.
	 */
	public int maxX;
	int totalWidth;
	public int minX;
	int totalHeight;
	private int maxY;
	/**
	 * Pixel shift used in dual pane when the side bar is on the right, else 0. It is added to the
	 * line limits and passed as the origin offset of most row keys.
	 */
	private int xOffset;

	/**
	 * @param language
	 * @param prefs
	 */
	public KeyboardLayout(String language, AppPreferences prefs) {
		// The language code must be set before initLayout, which picks the left-to-right or
		// right-to-left banner keys from it.
		this.language = language;
		initLayout(prefs);
	}

	/**
	 * Computes all pixel metrics for the current screen and preference, then lays out the key
	 * centres; it rewrites the shared static fields and resets CommonData and Symbols.
	 */
	private void initLayout(AppPreferences prefs) {
		int cr, cc;

		// Lists are created here so buildKeys and hitTest can index them before any key is added.
		keyLists = new ArrayList[3];
		for (cr = 0; cr < 3; cr++) {
			keyLists[cr] = new ArrayList();
		}

		for (cc = 0; cc < 3; cc++) {
			linePoints[cc] = new Point();
		}

		// The saved height preference is chosen by orientation and stored in ScreenMetrics, where
		// computeKeyPositions reads it again.
		if (ScreenMetrics.isDualPane())
			ScreenMetrics.userKeyScale = prefs.landscapeKeyboardHeight;
		else
			ScreenMetrics.userKeyScale = prefs.portraitKeyboardHeight;

		if (ScreenMetrics.isCompact())
			scaleFactor = 1f;
		else
			scaleFactor = 1.25f;

		// Only keyScale is clamped. combinedFactor below still uses the unclamped userKeyScale, so
		// row heights follow the preference while the handle bar follows keyScale.
		if (ScreenMetrics.userKeyScale > maxScale)
			keyScale = maxScale; // limit.
		else if (ScreenMetrics.userKeyScale < minScale) {
			keyScale = ScreenMetrics.userKeyScale * 1.2307693f;
		} else
			keyScale = ScreenMetrics.userKeyScale;

		float combinedFactor = ScreenMetrics.density * ScreenMetrics.userKeyScale;
		float handleHeight = 26f * ScreenMetrics.density * keyScale;

		// Row math in board units: rows of 32 separated by gaps of 3 give tops at 3, 38, 73 and
		// 108 below the handle bar and a total of 138. With density 2 and scales of 1, the handle
		// is 52 pixels, the rows 64, row3Y 268 and totalHeight 328.
		row1Height = row2Height = row3Height = (int) (32f * combinedFactor);
		smallRowHeight = (int) (28f * combinedFactor);
		rowHeight = (int) handleHeight;
		gap = (int) (3f * combinedFactor);
		row0Y = (int) (3f * combinedFactor + handleHeight);
		row1Y = (int) (38f * combinedFactor + handleHeight);
		row2Y = (int) (73f * combinedFactor + handleHeight);
		row3Y = (int) (108f * combinedFactor + handleHeight);

		this.totalHeight = (int) (combinedFactor * 138f + handleHeight);

		this.totalWidth = ScreenMetrics.screenWidth;

		int preferenceButtonWidth = JNIEngine.getPreferenceButtonWidth();

		// The letter key's size comes from JNIEngine's preference button width and the middle row
		// height; its origin is 0, 0 because only its size is read.
		letterKey = new LabelKey(new Point(0, 0),
										preferenceButtonWidth,
										row2Height,
										-1,
										-1,
										new Point(0, 0),
										3,
										4,
										2,
										6,
										7,
										5);

		symbolKey = new SymbolKey(new Point(0, 0),
															smallKeyWidth,
															row2Height,
															-1,
															-1,
															new Point(
																			0, 0),
															3,
															4,
															2,
															6,
															7,
															5);

		// Both singletons are reset on every layout build, ahead of computeKeyPositions, which
		// reads CommonData and writes the current key positions back into it.
		CommonData.reset();
		Symbols.reset();

		SettingData settingData = JNIEngine.getSettingData();

		boolean dualPaneView = ScreenMetrics.isDualPane();
		// paneScale defaults to 1 and stays 1 outside dual pane, so the pane factors below have no
		// effect there.
		ScreenMetrics.paneScale = 1;

		minX = 10;
		maxY = totalHeight - 10;
		maxX = totalWidth - 10;

		sideBarWidth = (int) (100 * ScreenMetrics.density);

		// With the side bar on the left, the board spans the whole screen width. On the right, the
		// board loses sideBarWidth and keys are shifted by it. Example: 1920 pixels, a 200-pixel
		// bar and layoutWidth 1080 give paneScale (1920 - 200) / 1080, about 1.59.
		if (dualPaneView) {
			if (!ScreenMetrics.sideBarOnRight) {
                xOffset = 0;

                ScreenMetrics.paneScale = (float) ScreenMetrics.screenWidth
                                / ScreenMetrics.layoutWidth;
			} else {
				xOffset = sideBarWidth;

				ScreenMetrics.paneScale = (float) (ScreenMetrics.screenWidth - sideBarWidth)
								/ ScreenMetrics.layoutWidth;
			}
		} else {
			xOffset = 0;
		}

		// This width is in board units, shrunk by paneScale in dual pane. Example: 1080 pixels at
		// density 4.5 (1080 / 240) give 240.
		int boardWidth = (dualPaneView) ? (int) (totalWidth / ScreenMetrics.density / ScreenMetrics.paneScale)
				: (int) (totalWidth / ScreenMetrics.density);

		// setBounds then fixes this key's pixel bounds to the full width and height, whatever unit
		// size is passed here.
		boardKey = new RectArea(new Point(0, 0),
										(int) (totalWidth / ScreenMetrics.density) + 2,
										totalHeight,
										-1,
										1,
										new Point(0, 0));

		boardKey.setBounds(0, 0, totalWidth, totalHeight);

		// widthAdjust shrinks unit widths when keyScale is below its maximum; for example 0.9 /
		// 1.2 gives 0.75. heightAdjust turns units into pixels.
		float widthAdjust = keyScale / maxScale;
		float heightAdjust = keyScale * ScreenMetrics.density;

		// Left-to-right languages put the menu key at the left and the dismiss and close keys at
		// the right, with the gesture range between them starting 32 units in.
		if (!language.equals("heb") && !language.equals("arb")
						&& !language.equals("per")) {
			menuKey = new RectArea(new Point(0, 0),
										(int) (31 * widthAdjust),
										rowHeight,
										-1,
										9,
										new Point(0, 0));

			overlayKey = new RectArea(new Point(0, 0),
										(int) (totalWidth / ScreenMetrics.density),
										rowHeight,
										-1,
										8,
										new Point(0, 0));

			// Origins are placed 15 units from the board's right edge, but setRight below pins the
			// right edges to totalWidth in pixels.
			dismissKey = new RectArea(new Point((int) (boardWidth - 15 * widthAdjust),
											0),
											(int) (15 * widthAdjust),
											rowHeight,
											-1,
											10,
											new Point(0, 0));

			closeKey = new RectArea(new Point((int) (boardWidth - 15 * widthAdjust), 0),
											(int) (15 * widthAdjust),
											rowHeight,
											-1,
											15,
											new Point(0, 0));

			// Spans from after the menu key to before the dismiss key, 2 units down and 23 units
			// tall, with both vertical values scaled to pixels by heightAdjust.
			gestureKey = new SlideRangeArea(new Point((int) (32 * widthAdjust),
						(int) (2 * heightAdjust)),
						(int) (boardWidth - 33 * widthAdjust),
						(int) (23 * heightAdjust),
						40,
						-1, new Point(
										0, 0), false);

			dismissKey.setRight(totalWidth);
			closeKey.setRight(totalWidth);
		} else {
			// right-to-left layout.

			menuKey = new RectArea(new Point(0, 0),
										(int) (15 * widthAdjust),
										rowHeight,
										-1,
										17,
										new Point(0, 0));

			overlayKey = new RectArea(new Point(0, 0),
										(int) (totalWidth / ScreenMetrics.density),
										rowHeight,
										-1,
										16,
										new Point(0, 0));

			// The right-to-left dismiss key is the wider 31-unit one at the right; closeKey sits
			// in the left corner.
			dismissKey = new RectArea(new Point((int) (boardWidth - 31 * widthAdjust),
											0),
											(int) (31 * widthAdjust),
											rowHeight,
											-1,
											18,
											new Point(0, 0));

			closeKey = new RectArea(new Point(0, 0),
											(int) (15 * widthAdjust),
											rowHeight,
											-1,
											23,
											new Point(0, 0));

			// The gesture range starts at the left edge here, because the menu key on that side is
			// the narrower 15-unit one.
			gestureKey = new SlideRangeArea(new Point((int) (1 * widthAdjust),
						(int) (2 * heightAdjust)),
						(int) (boardWidth - 33 * widthAdjust),
						(int) (23 * heightAdjust),
						40,
						-1, new Point(
										0, 0), false);

			dismissKey.setRight(totalWidth);
		}

		// The bottom bar key spans the board width in units at handle height.
		this.bottomBarKey = new RectArea(new Point(0, 0),
										boardWidth,
										rowHeight,
										-1,
										39,
										new Point(
										0, 0));

		// overlayKey's horizontal pixel extent is forced to the full width.
		overlayKey.setHorizontal(0, totalWidth);

		letterKey.layoutFromOrigin(dualPaneView);
		symbolKey.layoutFromOrigin(dualPaneView);
		bottomBarKey.layoutFromOrigin(dualPaneView);

		// In dual pane, the right edges are set to the screen width again after layout; the
		// right-to-left closeKey is left where it is.
		if (dualPaneView) {
			dismissKey.setRight(ScreenMetrics.screenWidth);

			if (!language.equals("heb") && !language.equals("arb")
							&& !language.equals("per"))
				closeKey.setRight(ScreenMetrics.screenWidth);
		}

		// This is one third of the letter key's diagonal. Example: 30 by 40 gives 50 / 3, rounded
		// to 17.
		touchRadius = round(Math.sqrt(
									Math.pow(letterKey.getWidth(), 2)
									+ Math.pow(letterKey.getHeight(), 2)) / 3);

		// Each line's right limit keeps the settings' distance from the 240-unit width, so a wider
		// board moves only the right limit. Example: a limit of 230 on a 360-unit board gives 360
		// - 10 = 350.
		Point line1Limit = new Point(settingData.line1_limitX[0],
										boardWidth
										- (240 - settingData.line1_limitX[1]));

		Point line2Limit = new Point(settingData.line2_limitX[0],
										boardWidth
										- (240 - settingData.line2_limitX[1]));

		Point line3Limit = new Point(settingData.line3_limitX[0],
										boardWidth
										- (240 - settingData.line3_limitX[1]));

		dualPaneView = ScreenMetrics.isDualPane();

		float pixelScale = ScreenMetrics.density;

		// Limits are converted from units to pixels with density, times paneScale in dual pane,
		// and only x is shifted by xOffset. Example: a left limit of 10 at density 2 without pane
		// scaling lands at x 20.
		if (dualPaneView)
			pixelScale *= ScreenMetrics.paneScale;

		linePoints[0].set(
						(int) (line1Limit.x * pixelScale) + xOffset,
						(int) (line1Limit.y * pixelScale));

		linePoints[1].set(
						(int) (line2Limit.x * pixelScale) + xOffset,
						(int) (line2Limit.y * pixelScale));

		linePoints[2].set(
						(int) (line3Limit.x * pixelScale) + xOffset,
						(int) (line3Limit.y * pixelScale));

		float adjustfactor = 1f;

		// When the user scale exceeds scaleFactor, text shrinks in proportion with a 10 percent
		// allowance: scaleFactor 1 and user scale 1.5 give 1 / 1.5 * 1.1, about 0.73.
		if (ScreenMetrics.userKeyScale > scaleFactor) {
			adjustfactor = scaleFactor / ScreenMetrics.userKeyScale * 1.1f;
		}

		// A 64-pixel letter key at factor 1 gives textSize 25 and smallTextSize 19.
		textSize = (int) (0.4f * letterKey.getHeight() * adjustfactor);
		smallTextSize = (int) (0.3f * letterKey.getHeight() * adjustfactor);
		// computeKeyPositions needs linePoints, totalHeight and letterKey, all of which are set
		// above.
		computeKeyPositions();
	}

	/**
	 * Writes the centre of every letter key into keyX and keyY and back into CommonData. y comes
	 * from each key's stored height above the bottom; x comes from spreading each line's keys
	 * evenly between its two limits.
	 */
	private void computeKeyPositions() {
		CommonData data = CommonData.getInstance();

		int key, line, keyInLine;
		float kx = 0;

		float userScale = ScreenMetrics.userKeyScale;

		for (key = 0; key < data.n_class__; key++) {
			// y is measured up from the bottom: an iy of 50 units at density 2 and scale 1 on a
			// 328-pixel board gives 228. CommonData receives the distance from the bottom, here
			// 100.
			keyY[key] = (int) (totalHeight - data.iy_g__[key] * ScreenMetrics.density
							* userScale);

			data.setCurrentKbdKeyY(key, (totalHeight - keyY[key]));
		}

		key = 0;

		for (line = 0; line < 3; line++) {
			// This is the spacing between neighbouring keys of one line. Example: limits 10 and
			// 350, ten keys of width 30 give (340 - 300) / 9 = 4.44. A line with one key divides
			// by zero, but only the keyInLine == 0 branch is then used.
			float gap = (float) (linePoints[line].y - linePoints[line].x
							- data.n_keys__[line] * letterKey.getWidth())
							/ (data.n_keys__[line] - 1);

			for (keyInLine = 0; keyInLine < data.n_keys__[line]; keyInLine++, key++) {
				// The first and last keys are pinned to the limits, and each middle key steps by
				// width plus gap from the previous centre. With limits 10 and 350 and width 30,
				// the centres are 25, about 59, and so on, with the last at 335.
				if (keyInLine == 0) {
					kx = linePoints[line].x + letterKey.getWidth() / 2;
				} else if (keyInLine == data.n_keys__[line] - 1) {
					kx = linePoints[line].y - letterKey.getWidth() / 2;
				} else {
					kx += letterKey.getWidth() + gap;
				}

				keyX[key] = round(kx);

				data.setCurrentKbdKeyX(key, keyX[key]);
			}
		}

		// Button width is 18 at 96 dpi, scaled by dpi over density; at dpi 320 and density 2 this
		// is 18 * 160 / 96 = 30.
		data.setButtonWidth((int) (18.0 * (ScreenMetrics.dpi / ScreenMetrics.density) / 96.0));
		data.setOmed();
	}

	/**
	 * Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3, unlike Math.round, which gives -2
	 * for -2.5.
	 */
	private static int round(double f) {
		return (f < 0.0) ? (int) Math.ceil(f - 0.5) : (int) Math.floor(f + 0.5);
	}

	/**
	 * Appends a key to a list, records its index under its themeType and returns that index. It
	 * returns -1 when the row is negative or the themeType lies outside 0 to 49, the width of
	 * keyIndexMap. A later key with the same themeType replaces the earlier mapping, so getKey
	 * finds the last one added while hitTest still sees both.
	 */
	private int addKey(int row, RectArea keyData) {
		if (keyData.themeType >= 50 || row < 0 || keyData.themeType < 0) {
			return -1;
		} else {
			if (keyLists[row].add(keyData)) {
				int i = keyLists[row].size() - 1;
				keyIndexMap[row][keyData.themeType] = i;
				return i;
			} else {
				return -1;
			}
		}
	}

	/**
	 * Clamps the touch inside the board, then returns the themeType of the first key in the list
	 * that contains it, or 0 when none does.
	 */
	public final int hitTest(PointData touch, int row, boolean isGestureHit, boolean isInDrag) {
		int tx = touch.x, ty = touch.y;
		int key, type, keysPerRow;
		int returnCode;
		RectArea keyData;

		// An x below minX is set to 10, which equals minX as initLayout sets it; y is clamped only
		// at the bottom.
		if (tx < minX) {
			tx = 10;
		} else if (tx > maxX) {
			tx = maxX;
		}

		if (ty > maxY) {
			ty = maxY;
		}

		keysPerRow = getKeyCount(row);

		for (key = 0; key < keysPerRow; key++) {
			keyData = getKeyAt(row, key);

			type = keyData.themeType;

			// Types 20 and 6 are replaced by the gesture code 40 unless the touch is a drag that
			// did not start as a gesture hit. Type 6 keeps its own code when the point lies
			// outside gestureKey, while type 20 reports 40 even there. Example: a tap on key 6
			// inside the gesture range with isInDrag false gives 40.
			if (keyData.contains(tx, ty) && type != -1) {
				// keys 20 and 6 report 40 when hit inside the gesture range.
				returnCode = (type != 20 && type != 6)
								|| (!isGestureHit && isInDrag)
								|| (!gestureKey.contains(tx, ty) && type != 20) ? type
								: 40;

				return returnCode;
			}
		}

		return 0;
	}

	/**
	 * Looks up by themeType through keyIndexMap. An unset entry is 0, which returns the row's
	 * first key, or throws when the row is empty.
	 */
	public final RectArea getKey(int row, int tag) {
		return (RectArea) keyLists[row].get(keyIndexMap[row][tag]);
	}

	/**
	 * Compute row key positions.
	 */
	public final void computeButtonPositions() {
		// Spreads each symbol line's buttons between a left and a right border at a fixed width,
		// storing their left edges in buttonXs. It reads keys 13, 43 and 3 from list 1, so
		// buildKeys must have run first.
		int buttonInLine, line, x, button;
		Symbols s = Symbols.getInstance();
		// The button width is taken from symbolKey's width.
		int buttonWidth = symbolKey.getWidth();

		buttonXs = new int[s.numOfButtons];
		rowYs = new int[3];

		int nearOffset = (int) (1 * ScreenMetrics.density * ScreenMetrics.paneScale);
		int edgeOffset = (int) (2.5f * ScreenMetrics.density * ScreenMetrics.paneScale);

		int[] btn_border_right = new int[3];
		int[] btn_border_left = new int[3];

		int dualPaneOffset = ScreenMetrics.isDualPane()
						&& ScreenMetrics.sideBarOnRight ? sideBarWidth : 0;

		RectArea smileKey = getKey(1, 13);
		RectArea pageKey = getKey(1, 43);
		RectArea backspaceKey = getKey(1, 3);

		btn_border_right[0] = totalWidth - nearOffset;
		btn_border_left[0] = nearOffset + dualPaneOffset;

		btn_border_right[1] = smileKey.left - nearOffset;
		btn_border_left[1] = nearOffset + dualPaneOffset;

		btn_border_right[2] = backspaceKey.left - edgeOffset;
		btn_border_left[2] = pageKey.right + edgeOffset;

		button = 0;

		for (line = 0; line < 3; line++) {
			int num_btns = s.buttonsPerLine[line];
			// Integer spacing between buttons: borders 10 and 300, width 22 and five buttons give
			// (290 - 110) / 4 = 45, so the buttons start at 10, 77, 144, 211 and 278.
			int gap = (btn_border_right[line] - btn_border_left[line] - buttonWidth
							* num_btns)
							/ (num_btns - 1);

			x = btn_border_left[line];

			for (buttonInLine = 0; buttonInLine < num_btns; buttonInLine++, button++) {
				buttonXs[button] = x;
				x += buttonWidth + gap;
			}
		}

		// Only three row positions are stored, taken from row0Y to row2Y; getKeyCenter pairs them
		// with a button's x.
		rowYs[0] = row0Y;
		rowYs[1] = row1Y;
		rowYs[2] = row2Y;
	}

	/**
	 * Builds the keys of all three key rows.
	 * 
	 * @param res
	 * @param sttEnabled
	 */
	public final void buildKeys(Resources res, boolean sttEnabled) {
		// Rebuilds the three hit lists. List 0 holds the letter board, list 1 the board with the
		// command strip, smile and abc keys, and list 2 a compact board added only outside dual
		// pane.
		boolean isDualPane = ScreenMetrics.isDualPane();

		// Clearing keeps the list objects, so indices restart at 0 and keyIndexMap entries are
		// overwritten as keys are added again.
		if (keyLists != null) {
			for (int crow = 0; crow < 3; crow++) {
				if (keyLists[crow] != null)
					keyLists[crow].clear();
			}
		}

		// rw scales the banner keys' unit widths, like widthAdjust in initLayout.
		float rw = keyScale / maxScale;

		// Left-to-right languages put the 64-unit key at the right end of the banner and the
		// 31-unit key at the left; right-to-left languages mirror this. The right-end key's right
		// edge is pinned to totalWidth with setRight.
		if (!language.equals("heb") && !language.equals("arb")
						&& !language.equals("per")) {
			RectArea key = new RectArea(new Point(
						(int) (240 - 64 * rw), 0),
						(int) (64 * rw),
						rowHeight, 20, 12, new Point(xOffset, 0),
						false,
						false, false);

			key.setRight(totalWidth);

			addKey(0, key);

			addKey(0, new RectArea(new Point(0, 0), (int) (31 * rw), rowHeight,
													6,
													13,
													new Point(0, 0), false,
													false, false));
		} else {
			addKey(0, new RectArea(new Point(0, 0), (int) (64 * rw), rowHeight,
													20,
													20,
													new Point(xOffset, 0), false,
													false, false));

			RectArea key = new RectArea(new Point(
							(int) (240 - 31 * rw), 0),
							(int) (31 * rw),
							rowHeight, 6, 21, new Point(0, 0),
							false,
							false, false);

			key.setRight(totalWidth);

			addKey(0, key);
		}

		// gestureKey comes after the banner keys at each end, so a touch on them is matched before
		// the slide range.
		addKey(0, gestureKey);

		boolean hasShiftKey;

		// A toggle key goes on the third row for most languages and on the first row for the end
		// layout; the right-to-left languages get none. hasShiftKey later decides the bottom row's
		// left offset.
		if (!language.equals("heb") && !language.equals("arb")
						&& !language.equals("per") && !language.equals("end")) {
			addKey(0, new ToggleIconArea(new Point(1, row2Y),
								31,
								row3Height,
								9,
								34,
								new Point(xOffset, 0), true,
								true, true, 25, 26, 24, 1));
			hasShiftKey = true;
		} else if (language.equals("end")) {
			addKey(0, new ToggleIconArea(new Point(1, row0Y),
								31,
								row1Height,
								9,
								34,
								new Point(xOffset, 0), true,
								true, true, 25, 26, 24, 1));
			hasShiftKey = true;
		} else {
			hasShiftKey = false;
		}

		int leading_offset, enterWidth, spaceWidth;

		// A second language adds a 22-unit key at 38, so the keys after it move right by
		// leading_offset 24 while space and enter shrink. 67 + 36 + 24 equals 84 + 43, so the
		// row's total width stays the same.
		if (RuntimeSettings.secondLanguageEnabled) {
			leading_offset = 24;
			enterWidth = 36;
			spaceWidth = 67;
		} else {
			leading_offset = 0;
			enterWidth = 43;
			spaceWidth = 84;
		}

		addKey(0, new TextArea(new Point(1, row3Y),
									35,
									smallRowHeight,
									25,
									-1,
									new Point(xOffset, 0),
									true,
									true,
									25,
									26,
									24,
									R.string.ic_symbols,
									smallTextSize));

		if (RuntimeSettings.secondLanguageEnabled)
			addKey(0, new SymbolTextArea(new Point(38, row3Y),
											22,
											smallRowHeight,
											39,
											32,
											new Point(xOffset, 0),
											true,
											true,
											25,
											26,
											24,
											-1,
											language,
											textSize));

		// With speech input enabled, the slot after the symbols key is a background key; otherwise
		// it is the graffiti text key.
		if (sttEnabled) {
			addKey(0, new BackgroundArea(new Point(leading_offset + 38, row3Y),
											22,
											smallRowHeight,
											49,
											31,
											new Point(xOffset, 0),
											true,
											true,
											25,
											26,
											24));
		} else {
			addKey(0, new TextArea(new Point(leading_offset + 38, row3Y),
									22,
									smallRowHeight,
									41,
									-1,
									new Point(xOffset, 0),
									true,
									true,
									25,
									26,
									24,
									R.string.ic_graffiti,
									textSize));
		}

		// Comma, space, period and enter follow in sequence, each x computed from the space width
		// and leading_offset. Without a second language, period starts at 84 + 88 = 172 and enter
		// at 196.
		addKey(0, new TextArea(new Point(leading_offset + 62, row3Y),
							22,
							smallRowHeight,
							14,
							-1,
							new Point(xOffset, 0),
							true,
							true,
							25,
							26,
							24,
							-1,
							",",
							textSize,
							";",
							textSize * 0.8f));

		addKey(0, new BackgroundArea(new Point(leading_offset + 86, row3Y),
									spaceWidth,
									smallRowHeight,
									4,
									27,
									new Point(xOffset, 0),
									true,
									true,
									25,
									26,
									24));

		addKey(0, new TextArea(
									new Point(spaceWidth + 88
														+ leading_offset,
														row3Y),
									22,
									smallRowHeight,
									15,
									-1,
									new Point(xOffset, 0),
									true,
									true,
									25,
									26,
									24,
									-1,
									".",
									textSize,
									":",
									textSize * 0.8f));

		addKey(0, new EnterKey(
								new Point(spaceWidth + 112 + leading_offset,
													row3Y),
													enterWidth,
													smallRowHeight,
													5,
													28,
													new Point(xOffset, 0),
									true,
									true,
									25,
									26,
									24,
									"",
									textSize));

		// The type 3 key, which computeButtonPositions reads back as backspaceKey, sits at the
		// right of the third row for most languages and of the first row for heb and end.
		if (!language.equals("heb") && !language.equals("end"))
			addKey(0, new BackgroundArea(new Point(208, row2Y),
									31,
									row3Height,
									3,
									33,
									new Point(xOffset, 0), true,
									true, 25, 26, 24));
		else
			addKey(0, new BackgroundArea(new Point(208, row0Y),
									31,
									row1Height,
									3,
									33,
									new Point(xOffset, 0), true,
									true, 25, 26, 24));

		// The three wide type 2 row areas are added last so the keys above are matched first. The
		// bottom row starts after the 32-unit toggle key when there is one and spans 208 minus
		// that offset, ending where the type 3 key begins.
		int special_offset = 32;

		if (!hasShiftKey)
			special_offset = 0;

		Point topRowOrigin = new Point(0, rowHeight);
		Point middleRowOrigin = new Point(0, row1Y);
		Point bottomRowOrigin = new Point(special_offset, row2Y);

		int bottomWidth = 208 - special_offset;
		int mainWidth;

		// heb keeps the top row narrow and the bottom row full width, since its type 3 key sits on
		// the top row. end narrows the top row by 64 more and shifts it 32 right, freeing both top
		// row ends for its toggle and type 3 keys.
		if (language.equals("heb")) {
			mainWidth = 240 - 32;
			bottomWidth = 240;
		} else {
			mainWidth = 240;
		}

		if (language.equals("end")) {
			mainWidth -= 64;
			bottomWidth = 240;
			bottomRowOrigin.x = 0;
			topRowOrigin.x = 32;
		}

		addKey(0, new RectArea(topRowOrigin, mainWidth, row1Height + gap * 2,
							2, -1, new Point(xOffset, 0), false));

		addKey(0, new RectArea(middleRowOrigin, 240, gap + row2Height,
										2,
										-1,
										new Point(xOffset, 0), false));

		addKey(0, new RectArea(
								bottomRowOrigin,
								bottomWidth,
								row3Height + gap,
								2,
								-1,
								new Point(xOffset, 0),
								false));

		// graffitiWidth is the full width unless the side bar is on the right. In that case it is
		// the bar's pixel width, and a type 22 area covering the bar below the handle is added to
		// lists 0 and 1.
		graffitiWidth = totalWidth;
		if (isDualPane && ScreenMetrics.sideBarOnRight) {
			graffitiWidth = sideBarWidth;
			// Converts the bar's pixels back to board units: 200 pixels at density 2 and paneScale
			// 1.6 give 62.
			int barWidth = (int) (sideBarWidth
								/ ScreenMetrics.density
								/ ScreenMetrics.paneScale);
			int barTop = rowHeight + gap;

			addKey(0, new RectArea(new Point(0, barTop), barWidth,
									totalHeight - barTop,
									22,
									-1,
									new Point(0, 0), false));

			addKey(1, new RectArea(new Point(0, barTop), barWidth,
									totalHeight - barTop,
									22,
									-1,
									new Point(0, 0), false));
		}

		// Command keys sit 2 units down and are 22 units tall, in pixels scaled by keyScale. With
		// the side bar on the right, their unit widths are multiplied by screenWidth over
		// layoutWidth over paneScale.
		float commandTextSize = overlayKey.getHeight() * 0.3f;

		int commandTop = (int) (2 * ScreenMetrics.density * keyScale);
		int commandHeight = (int) (22 * ScreenMetrics.density * keyScale);

		float commandWidthScale;

		if (isDualPane && ScreenMetrics.sideBarOnRight) {
			commandWidthScale = (float) ScreenMetrics.screenWidth
								/ ScreenMetrics.layoutWidth
								/ ScreenMetrics.paneScale;
		} else {
			commandWidthScale = 1;
		}

		addKey(1, new TextArea(new Point(1, commandTop),
									(int) (commandWidthScale * 47),
									commandHeight,
									48,
									-1,
									new Point(0, 0),
									true, true, false, 41,
									42, 40, R.string.ic_options_cmd, null, commandTextSize,
									154));

		addKey(1, new TextArea(
									new Point((int) (commandWidthScale * 49),
													commandTop),
									(int) (commandWidthScale * 31),
									commandHeight,
									44,
									-1,
									new Point(0, 0),
									true, true, false, 41,
									42, 40, R.string.ic_cut_cmd, null, commandTextSize,
									154));

		addKey(1, new TextArea(
									new Point((int) (commandWidthScale * 81),
													commandTop),
									(int) (commandWidthScale * 33),
									commandHeight,
									45,
									-1,
									new Point(0, 0),
									true, true, false, 41,
									42, 40, R.string.ic_copy_cmd, null, commandTextSize,
									154));

		addKey(1, new TextArea(
									new Point((int) (commandWidthScale * 115),
													commandTop),
									(int) (commandWidthScale * 33),
									commandHeight,
									46,
									-1,
									new Point(0, 0),
									true, true, false, 41,
									42, 40, R.string.ic_paste_cmd, null, commandTextSize,
									154));

		addKey(1, new RectArea(new Point((int) (commandWidthScale * 214),
									commandTop),
									(int) (25 * rw),
									commandHeight, 47,
									45,
									new Point(0, 0), true, true, false));

		addKey(1, new RectArea(
									new Point((int) (commandWidthScale * 148),
													commandTop),
									(int) (64 * rw),
									commandHeight,
									20,
									43,
									new Point(0, 0),
									true,
									false,
									false));

		// Repositions the command keys in pixels: the thumbtack key at the right edge, the mode
		// key just left of it, then options, cut, copy and paste share the rest. Any exception
		// here leaves them at their constructed positions.
		try {
			RectArea optionsKey = getKey(1, 48);
			RectArea cutKey = getKey(1, 44);
			RectArea copyKey = getKey(1, 45);
			RectArea pasteKey = getKey(1, 46);
			RectArea modeButton = getKey(1, 20);
			RectArea thumbtackKey = getKey(1, 47);

			int regionSize = (int) (ScreenMetrics.density * 2);
			int edge_size = (int) (ScreenMetrics.density * 1 * ScreenMetrics.paneScale);

			thumbtackKey.setRight(totalWidth - edge_size);
			modeButton.setRight(thumbtackKey.left - regionSize);

			String option_text = res.getString(R.string.ic_options_cmd);
			String cut_text = res.getString(R.string.ic_cut_cmd);
			String copy_text = res.getString(R.string.ic_copy_cmd);
			String paste_text = res.getString(R.string.ic_paste_cmd);

			// Each label counts as at least 5 characters. Example: lengths 7, 5, 5 and 5 give a
			// total of 22, so with region 440 options gets 140 pixels and the others 100 each,
			// separated by regionSize.
			int optionsLength = Math.max(option_text.length(), 5);
			int cutLength = Math.max(cut_text.length(), 5);
			int copyLength = Math.max(copy_text.length(), 5);
			int pasteLength = Math.max(paste_text.length(), 5);

			// share the free width between the command keys by label length.
			float total = optionsLength + cutLength + copyLength + pasteLength;
			// region is the space left of the mode key, less the left edge and four gaps.
			int region = modeButton.left - edge_size - regionSize * 4;

			optionsKey.setHorizontal(edge_size, (int) (optionsLength / total * region)
								+ edge_size);

			cutKey.setHorizontal(optionsKey.right + regionSize, optionsKey.right
								+ regionSize
								+ (int) (region * (cutLength / total)));

			copyKey.setHorizontal(cutKey.right + regionSize, cutKey.right
								+ regionSize
								+ (int) (region * (copyLength / total)));

			pasteKey.setHorizontal(copyKey.right + regionSize, copyKey.right
								+ regionSize
								+ (int) (region * (pasteLength / total)));
		} catch (Exception ex) {
			
		}

		// The rest of list 1 repeats the letter board's bottom row at fixed unit positions. It
		// also holds the page key, the smile key and the type 3 key, which computeButtonPositions
		// uses as borders.
		addKey(1, new TextArea(new Point(1, row2Y),
									31,
									row3Height,
									43,
									-1,
									new Point(xOffset, 0),
									true, true, 25, 26,
									24, -1, "", smallTextSize));

		// [smile button]
		addKey(1, new SmileArea(new Point(212, row1Y),
									27,
									row2Height,
									13,
									-1,
									new Point(xOffset, 0),
									true, true, 25, 26,
									24, R.string.ic_smile, smallTextSize));

		// [abc key]
		addKey(1, new TextArea(new Point(1, row3Y),
									38,
									smallRowHeight,
									24,
									-1,
									new Point(xOffset, 0),
									true, true, 25, 26, 24,
									R.string.ic_abc, smallTextSize));

		// [graffiti key]
		addKey(1, new TextArea(new Point(41, row3Y),
									22,
									smallRowHeight,
									41,
									-1,
									new Point(xOffset, 0),
									true, true, 25, 26, 24,
									R.string.ic_graffiti, textSize));
		// [comma key]
		addKey(1, new TextArea(new Point(65, row3Y),
									22,
									smallRowHeight,
									14,
									-1,
									new Point(xOffset, 0),
									true, true, 25, 26, 24, -1, ",",
									textSize, ";", textSize * 0.8f));
		addKey(1, new BackgroundArea(new Point(89, row3Y),
									81,
									smallRowHeight,
									4,
									27,
									new Point(xOffset, 0),
									true, true, 25, 26, 24));
		// [period key]
		addKey(1, new TextArea(
									new Point(172, row3Y),
									22,
									smallRowHeight,
									15,
									-1,
									new Point(xOffset, 0),
									true, true, 25, 26, 24, -1, ".",
									textSize, ":", textSize * 0.8f));
		// [enter key]
		addKey(1, new EnterKey(new Point(196, row3Y),
									43,
									smallRowHeight,
									5,
									28,
									new Point(xOffset, 0), true,
									true, 25, 26, 24, "", textSize));

		addKey(1, new BackgroundArea(new Point(208, row2Y),
									31,
									row3Height,
									3,
									33,
									new Point(xOffset, 0), true,
									true, 25, 26, 24));

		// Row areas come last again. The middle one stops at 210, before the smile key, and the
		// bottom one runs from 34 to 207, between the page and type 3 keys.
		addKey(1, new RectArea(new Point(0, rowHeight), 240, row1Height + gap * 2,
										2,
										-1,
										new Point(xOffset, 0), false));

		addKey(1, new RectArea(new Point(0, row1Y), 210,
			row2Height + gap, 2, -1, new Point(xOffset, 0), false));

		addKey(1, new RectArea(new Point(34, row2Y), 173,
			row3Height + gap,
										2,
										-1,
										new Point(xOffset, 0), false));

		// List 2 holds a bottom row of abc, comma, space, period and enter, plus the type 3 key. A
		// type 22 area fills the space above that bottom row, left of the type 3 key.
		if (!isDualPane) {

			addKey(2, new TextArea(new Point(1, row3Y), 38,
										smallRowHeight,
										24,
										-1,
										new Point(xOffset, 0),
										true, true, 25, 26, 24, R.string.ic_abc,
										smallTextSize));

			// [comma key]
			addKey(2, new TextArea(new Point(49, row3Y),
										21,
										smallRowHeight,
										14,
										-1,
										new Point(0, 0),
										true, true, 25, 26, 24, -1, ",",
										textSize, ";", textSize * 0.8f));
			addKey(2, new BackgroundArea(new Point(79, row3Y),
										82,
										smallRowHeight,
										4,
										27,
										new Point(0, 0),
										true, true, 25, 26, 24));
			// [period key]
			addKey(2, new TextArea(new Point(167, row3Y),
										21,
										smallRowHeight,
										15,
										-1,
										new Point(0, 0),
										true, true, 25, 26, 24, -1, ".",
										textSize, ":", textSize * 0.8f));
			// [enter button]
			addKey(2, new EnterKey(new Point(195, row3Y),
										44,
										smallRowHeight,
										5,
										28,
										new Point(0, 0), true,
										true, 25, 26, 24, "", textSize));

			addKey(2, new BackgroundArea(new Point(207, row2Y),
										32,
										row3Height,
										3,
										33,
										new Point(0, 0), true,
										true, 25, 26, 24));

			int areaTop = rowHeight + gap;

			addKey(2, new RectArea(new Point(0, areaTop), 205,
					row3Y - areaTop - gap,
										22, -1, new Point(
										0, 0), false));

		}

		// In dual pane, every key is laid out again from its origin. Then the mode key, or key 6
		// for right-to-left languages, is pinned to the screen's right edge, and the gesture range
		// is fitted between the menu and dismiss keys with 2 pixels on each side.
		if (isDualPane) {
			// shift everything to right.
			int cr, cc;
			RectArea key;

			for (cr = 0; cr < 3; cr++) {
				for (cc = 0; cc < keyLists[cr].size(); cc++) {
					key = (RectArea) keyLists[cr].get(cc);
					if (key != null)
						key.layoutFromOrigin(true);
				}
			}

			RectArea modeKey = getKey(0, 20);

			if (!language.equals("heb") && !language.equals("arb")
							&& !language.equals("per"))
				modeKey.setRight(ScreenMetrics.screenWidth);

			if (language.equals("heb") || language.equals("arb")
							|| language.equals("per"))
				getKey(0, 6).setRight(
								ScreenMetrics.screenWidth);

			gestureKey.setHorizontal(menuKey.right + 2, dismissKey.left - 2);
		}
	}

	/**
	 * Sizes the slide range inside gestureKey and the popup from the theme's banner ratios. It
	 * casts the template keys and gestureKey to their subclasses, so initLayout must have created
	 * them.
	 */
	public final void applyTheme(Theme theme) {
		((LabelKey) letterKey).layoutText(theme);
		((SymbolKey) symbolKey).layoutText(theme);

		int gw = this.totalWidth;
		int baseWidth = (int) (240f * ScreenMetrics.density);
		// Ratios apply to the 240-unit width in pixels, scaled by keyScale over maxScale. Example:
		// density 2 and keyScale 0.9 give 480 * 0.75 = 360, so a ratio of 0.5 is 180 pixels.
		float factor = baseWidth * (keyScale / maxScale);

		BannerStyle bannerStyle = theme.getBannerStyle();

		themeOffsetX = (int) (baseWidth * bannerStyle.offsetXRatio);
		themeOffsetY = (int) (baseWidth * bannerStyle.offsetYRatio);

		// The range height is a share of the handle height, and range_compensation_y is the handle
		// height left above the range top: rowHeight 52 and top ratio 0.25 give 52 - 13 = 39.
		int slod_range_height = (int) (rowHeight * bannerStyle.rangeHeightRatio);
		int range_compensation_y = rowHeight
						- (int) (rowHeight * bannerStyle.rangeTopRatio);

		// Left-to-right languages measure the range start from the right edge and its end from the
		// left. Right-to-left swaps the two ratios, measures both clip edges from the right and
		// passes true as the last argument.
		if (!language.equals("heb")
						&& !language.equals("arb")
						&& !language.equals("per")) {
			((SlideRangeArea) gestureKey).setRange(
												gw - (int) (bannerStyle.rangeStartRatio * factor),
												(int) (bannerStyle.rangeEndRatio * factor),
												slod_range_height,
												range_compensation_y,
												(int) (bannerStyle.clipStartRatio * factor),
												(int) (bannerStyle.clipEndRatio * factor),
												false);
		} else {
			((SlideRangeArea) gestureKey).setRange(
							gw - (int) (bannerStyle.rangeEndRatio * factor),
							(int) (bannerStyle.rangeStartRatio * factor),
							slod_range_height,
							range_compensation_y,
							gw - (int) (bannerStyle.clipStartRatio * factor),
							gw - (int) (factor * bannerStyle.clipEndRatio),
							true);
		}

		popupHeight = (int) (gestureKey.getHeight() * bannerStyle.popupRatio);
	}

	/**
	 * Indexes the list directly, so a row outside 0 to 2 throws.
	 */
	public final int getKeyCount(int row) {
		return keyLists[row].size();
	}

	public final RectArea getKeyAt(int row, int i) {
		return ((RectArea) keyLists[row].get(i));
	}

	/**
	 * i indexes the letter keys from computeKeyPositions. The y here is measured from the top,
	 * unlike the distance from the bottom stored in CommonData.
	 */
	public final Point getKeyPosition(int i) {
		return new Point(this.keyX[i], this.keyY[i]);
	}

	/**
	 * x is the button's left edge as stored by computeButtonPositions, paired with the row's top
	 * y. Positions are computed on first use and kept until computeButtonPositions is called
	 * again.
	 */
	public final Point getKeyCenter(int button, int line) {
		if (buttonXs == null || rowYs == null) {
			computeButtonPositions();
		}

		return new Point(buttonXs[button], rowYs[line]);
	}
}
