/*
 * Holds one keyboard theme: its key, banner, line and popup styles, suggestion colors and
 * typefaces, and where its images come from. After construction, setSource must be called to
 * supply the id-to-image map, folder paths, package name and source mode, because both image
 * lookups read those fields. In mode 1 images come from the app's built-in resources, in mode 2
 * from the asset manager, and in any other mode from a file path handed to a DrawableLoader. The
 * drawable methods are synchronized, so the loader, asset manager and caches they create lazily
 * are set up under the object's lock.
 */
package com.zendezo.slideit.theme;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.text.SlideITUtil;

import java.io.InputStream;
import java.util.HashMap;

public final class Theme {

	private final String themeTag = "Theme";
	private int themeId = 1;

	private int mode = 1;
	private String name = "";
	private int drawableGroupId = 0x01;
	/**
	 * Maps a positive drawable id to its KeyDrawable; set by setSource and emptied by
	 * releaseResources.
	 */
	private HashMap drawableMap = null;
	/**
	 * Name-keyed images kept by loadDrawable when it is called with cached true; each setSource
	 * replaces it with an empty map.
	 */
	private HashMap drawableCache = null;
	/**
	 * Maps key codes, and style ids other than 150..154, to KeyStyle overrides that getKeyStyle
	 * checks first.
	 */
	private HashMap styleOverrides = null;
	private String themePath = "";
	private String drawablePrefix = "";
	private String packageName = "";

	/**
	 * Fetched from Resources the first time a mode 2 lookup needs it.
	 */
	private AssetManager assets = null;
	/**
	 * Created on the first image load outside mode 1, with the mode in effect then; setSource does
	 * not reset it.
	 */
	private DrawableLoader resourceLoader = null;

	private ThemeStyle style = null;
	private KeyStyle keyLetter = null;
	private KeyStyle keyButton = null;
	private KeyStyle keySymbol = null;
	private KeyStyle keySmile = null;

	private KeyStyle keyOther = null;

	private BannerStyle bannerStyle = null;

	private LineStyle slideLetterPaint = null;
	private LineStyle slideGraffitiPaint = null;

	private int[] colorSuggestions = null;

	private TypefaceSpec[] suggestionStyles = null;

	private PopupResizeStyle popupResizeStyle = null;

	/**
	 * Builds a theme entirely in code; ThemeManager uses it when the default properties file
	 * cannot be opened or parsed. With createOverrides true, key code 5 maps to a style made by
	 * KeyStyle.createFrom(5, keyButton), which getKeyStyle returns ahead of any styleId.
	 */
	public static Theme createDefault(boolean createOverrides) {
		Theme retTheme = null;
		KeyStyle keyLetter = KeyStyle.createLetterStyle();
		KeyStyle keyButton = KeyStyle.createButtonStyle();
		KeyStyle keySymbol = KeyStyle.createSymbolStyle(false);
		KeyStyle keySmile = KeyStyle.createSymbolStyle(true);
		KeyStyle keyOther = KeyStyle.createButtonStyle();
		ThemeStyle style = ThemeStyle.createDefault();
		BannerStyle bannerStyle = new BannerStyle();
		// Grey separator with 137 on each channel; the side separator shares the same LineStyle
		// object, so a change to one shows in both.
		int color = Color.rgb(137,137,137);
		bannerStyle.separatorLine = new LineStyle(1.0f, color, -1.0f);
		bannerStyle.sideSeparatorLine = bannerStyle.separatorLine;
		bannerStyle.extraStyle = BannerStyle.createExtraStyle();
		LineStyle slideLetterPaint = new LineStyle(3.0f, Color.BLUE, -1.0f);
		LineStyle slideGraffitiPaint = new LineStyle(3.0f, Color.BLACK, -1.0f);
		PopupResizeStyle popupResizeStyle = new PopupResizeStyle();
		// The resize popup: 36 by 72 board units, a 3-unit drag step, its marks at 35 % and 85 %
		// of its height.
		popupResizeStyle.width = 36f;
		popupResizeStyle.height = 72f;
		popupResizeStyle.threshold = 3f;
		popupResizeStyle.icRightLangResize = 0.35f;
		popupResizeStyle.icRightLangClose = 0.85f;
		// Alpha 204 of 255 makes the fill about 80 % opaque.
		popupResizeStyle.color = Color.argb(204, 69, 90, 100);
		retTheme = new Theme(1,  "Default", style, keyLetter, keyButton, keySymbol, keySmile, keyOther,
				bannerStyle, LanguageTables.defaultSuggestionColors, TypefaceSpec.getPresets(), slideLetterPaint, slideGraffitiPaint, popupResizeStyle);
		retTheme.mode = 1;
		retTheme.themePath = "";
		if (createOverrides)
		{
			HashMap styleOverrides = new HashMap(5);
			KeyStyle styleKeyOther = KeyStyle.createFrom(5, keyButton);
			styleOverrides.put(5, styleKeyOther);
			retTheme.setStyleOverrides(styleOverrides);
		}
		return retTheme;
	}

	public Theme(int themeId, String name,	ThemeStyle style,
			KeyStyle keyLetter, KeyStyle keyButton,
			KeyStyle keySymbol, KeyStyle keySmile, KeyStyle keyOther,
			BannerStyle bannerStyle, int[] colorSuggestions,
			TypefaceSpec[] suggestionStyles,
			LineStyle slideLetterPaint, LineStyle slideGraffitiPaint,
			PopupResizeStyle popupResizeStyle)
	{
		this.themeId = themeId;
		this.name = name;
		this.style = style;
		this.keyLetter = keyLetter;
		this.keyButton = keyButton;
		this.keySymbol = keySymbol;
		this.keySmile = keySmile;
		this.keyOther = keyOther;
		this.bannerStyle = bannerStyle;
		this.colorSuggestions = colorSuggestions;
		this.suggestionStyles = suggestionStyles;
		this.slideLetterPaint = slideLetterPaint;
		this.slideGraffitiPaint = slideGraffitiPaint;
		this.popupResizeStyle = popupResizeStyle;
	}

	/**
	 * Returns null for ids of 0 or below. A cacheable KeyDrawable that already holds an image
	 * returns it at once. Otherwise, outside mode 1, the path is drawablePrefix + file name +
	 * ".png", so prefix "Theme/Blue/drawable/" and name "key_a" give
	 * "Theme/Blue/drawable/key_a.png". That path is opened from assets in mode 2 or passed to the
	 * loader's path method in other modes. If there is no file name, the load throws or it yields
	 * null, the KeyDrawable's built-in resource id is used instead.
	 */
	public final synchronized Drawable getDrawableById(Resources res, int _drawableID) {
		Drawable retDrawable = null;
		InputStream stream = null;
		if (_drawableID <= 0) {
			return null;
		}
		try {
			// An id missing from the map leaves keyd null; the outer catch then logs the error and
			// the method returns null.
			KeyDrawable keyd = (KeyDrawable)drawableMap.get(_drawableID);

			if (keyd.isCacheable() && keyd.getCachedDrawable() != null)
				retDrawable = keyd.getCachedDrawable();
			else
			{
				try {
					if (mode != 1) {
						if (resourceLoader == null)
							resourceLoader = DrawableLoader.create(res, mode);
						String fileName = keyd.getFileName();
						if (!TextUtils.isEmpty(fileName)) {
							String imagePath = drawablePrefix + fileName + ".png";
							if (mode == 2) {
								if (assets == null)
									assets = res.getAssets();
								stream = assets.open(imagePath);
								retDrawable = resourceLoader.loadDrawable(stream);
							} else {
								retDrawable = resourceLoader.loadDrawableFromPath(imagePath, keyd);
							}
						}
						// The early return keeps a loaded file image from being replaced by the
						// built-in resource below.
						if (retDrawable != null) {
							if (keyd.isCacheable())
								keyd.setCachedDrawable(retDrawable);
							return retDrawable;
						}
					}
				} catch (Exception e) {
					Log.e(themeTag, "Failed getDrawable files " + e.getMessage());
					retDrawable = null;
				}
				// fall back to the built-in resource
				int resid = keyd.getResourceId();
				// Reached in mode 1, and after a file load fails or gives null; a resource id of 0
				// or below leaves the result null.
				if (resid > 0) {
					retDrawable = res.getDrawable(resid);
					if (keyd.isCacheable())
						keyd.setCachedDrawable(retDrawable);
				}
			}
		} catch (Exception e) {
			Log.e(themeTag, "Failed getDrawable " + e.getMessage());
			retDrawable = null;
		}
		return retDrawable;
	}

	public final synchronized Drawable getDrawableByName(Resources res, String keyName) {
		return loadDrawable(res, keyName, false);
	}

	/**
	 * Finds an image by file name. With cached true it checks drawableCache first and stores any
	 * new image there afterwards. Outside mode 1 the path is themePath + "drawable/" + keyName. In
	 * mode 1 the name is looked up as a drawable resource in packageName. Exceptions are
	 * swallowed, so an image that fails to load gives null.
	 */
	public final synchronized Drawable loadDrawable(Resources res, String keyName, boolean cached) {
		Drawable retDrawable = null;
		try {
			if (TextUtils.isEmpty(keyName))
				return null;
			if (cached && drawableCache != null) {
				retDrawable = (Drawable)drawableCache.get(keyName);
				if (retDrawable != null)
					return retDrawable;
			}

			if (mode != 1) {
				if (resourceLoader == null)
					resourceLoader = DrawableLoader.create(res, mode);
				String imagePath = themePath + "drawable" + "/" + keyName;
				if (mode == 2) {
					if (assets == null)
						assets = res.getAssets();
					InputStream stream = assets.open(imagePath);
					retDrawable = resourceLoader.loadDrawable(stream);
				} else {
					retDrawable = resourceLoader.loadDrawableFromPath(imagePath, null);
				}
			} else if (mode == 1) {
				// For example "key_a.png" becomes "key_a"; a name without ".png" is used
				// unchanged.
				String resName = keyName.endsWith(".png") ? keyName.substring(0, keyName.length() - 4) : keyName;
				int resid = res.getIdentifier(resName, "drawable", packageName);
				if (resid > 0) {
					retDrawable = res.getDrawable(resid);
				}
			}
			if (cached && retDrawable != null) {
				drawableCache.put(keyName, retDrawable);
			}
		} catch (Exception e) {
		}
		return retDrawable;
	}

	/**
	 * An override stored under keyCode wins when keyCode is above 2. Failing that, a styleId above
	 * 2 selects a built-in style for 150..154, or else an override stored under styleId. For
	 * example, keyCode 5 with the default overrides returns the copied button style, while keyCode
	 * 1 with styleId 151 returns keyButton. The result is null when nothing matches, including any
	 * styleId of 2 or lower.
	 */
	public final KeyStyle getKeyStyle(int keyCode, int styleId) {
		KeyStyle styleKey = null;
		try {
			if (styleOverrides != null && keyCode > 2)
				styleKey = (KeyStyle)styleOverrides.get(keyCode);
			else
				styleKey = null;
			// style ids 150..154 select the built-in key styles
			if (styleKey == null && styleId > 2) {
				if (styleId == 150)
					styleKey = keyLetter;
				else if (styleId == 151)
					styleKey = keyButton;
				else if (styleId == 152)
					styleKey = keySymbol;
				else if (styleId == 153)
					styleKey = keySmile;
				else if (styleId == 154)
					styleKey = keyOther;
				else if (styleOverrides != null)
					styleKey = (KeyStyle)styleOverrides.get(styleId);
			}
		} catch (Exception e) {
		}
		return styleKey;
	}

	public final TypefaceSpec getSuggestionStyle(int column) {
		// Only columns 0..9 are read. Other columns, and released styles, give the shared default.
		return column >= 0 && column < 10 && suggestionStyles != null ? suggestionStyles[column] : TypefaceSpec.getDefault();
	}

	public final String getName() {
		return name;
	}

	/**
	 * Must run before any image lookup. ThemeManager passes a folderPath ending in '/', because
	 * loadDrawable appends "drawable/" directly to it. The name cache starts empty again on each
	 * call.
	 */
	public final void setSource(int mode, HashMap keyMap, String folderPath, String drawablePrefix, String packageName) {
		this.mode = mode;
		this.drawableMap = keyMap;
		this.themePath = folderPath;
		this.drawablePrefix = drawablePrefix;
		this.packageName = packageName;
		this.drawableCache = new HashMap(10);
	}

	public final void setStyleOverrides(HashMap styleOverrides) {
		this.styleOverrides = styleOverrides;
	}

	public final int getThemeId() {
		return themeId;
	}

	public final ThemeStyle getStyle() {
		return style;
	}

	public final KeyStyle getKeyLetter() {
		return keyLetter;
	}

	public final KeyStyle getKeyButton() {
		return keyButton;
	}

	public final KeyStyle getKeySymbol() {
		return keySymbol;
	}

	public final KeyStyle getKeySmile() {
		return keySmile;
	}

	public final BannerStyle getBannerStyle() {
		return bannerStyle;
	}

	public final LineStyle getSlideLetterPaint() {
		return slideLetterPaint;
	}

	public final LineStyle getSlideGraffitiPaint() {
		return slideGraffitiPaint;
	}

	public final int[] getColorSuggestions() {
		return colorSuggestions;
	}

	public final TypefaceSpec[] getSuggestionStyles() {
		return suggestionStyles;
	}

	public final PopupResizeStyle getPopupResizeStyle() {
		return popupResizeStyle;
	}

	/**
	 * Clears the map object passed to setSource, so any other holder of that map sees it emptied.
	 * With the typefaces dropped, getSuggestionStyle falls back to the default; the name cache and
	 * loader are kept.
	 */
	public final void releaseResources() {
		try {
			if (drawableMap != null)
				drawableMap.clear();
			suggestionStyles = null;
		} catch (Exception e) {
		}
	}

	@Override
	public final String toString() {
		StringBuilder info = new StringBuilder();
		info.append("[ ").append(name)
			.append(" mThemeID").append("=").append(themeId)
			.append(" mDrawableGroupID").append("=").append(drawableGroupId)
			.append(" mPathTheme").append("=").append(themePath)
			.append("\n");
		info.append("KeyLetter").append("= ").append(keyLetter.toString())
			.append("\n");

		info.append("KeyButton").append("= ").append(keyButton.toString())
			.append("\n");

		info.append("mKeySymbol").append("= ").append(keySymbol.toString())
			.append("\n");

		info.append("mKeySmile").append("= ").append(keySmile.toString())
			.append("\n");

		info.append("mPaintSlideLetter").append("= ").append(slideLetterPaint.toString())
			.append("\n");
		info.append("mPaintSlideGraffiti").append("= ").append(slideGraffitiPaint.toString())
			.append("\n");

		info.append("mColorSuggestions").append("= ");
		SlideITUtil.appendIntArray(info, colorSuggestions);

		if (suggestionStyles != null) {
			info.append("mSuggestionsAppearance").append("= ").append("\n");
			for (int i = 0; i < suggestionStyles.length; i++) {
				info.append(i).append(": ").append(suggestionStyles[i].toString());
				if (i != suggestionStyles.length - 1)
					info.append(", ");
			}
		}
		return info.toString();
	}

}
