/*
 * Finds, lists and loads keyboard themes for one context. getThemeList gathers entries from a
 * built-in default, a fixed set of asset folders, the app's private theme directory and a folder
 * on external storage, parsing each folder's XML for its display info. getCurrentTheme reads the
 * saved theme path and picks a source mode from where that path lies. It then parses the file and
 * calls setSource so the Theme knows where to load images. If loading fails, it clears the
 * preference and falls back to the default theme.
 */
package com.zendezo.slideit.theme;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class ThemeManager {

	private final String tag = "ThemeManager";
	private Context context;

	public ThemeManager(Context context) {
		this.context = context;
	}

	/**
	 * Parses a theme from an asset path; any failure gives null, and the stream is closed in every
	 * case.
	 */
	private Theme loadThemeFromAssets(String _propPathFile) {
		Theme theme = null;
		InputStream stream = null;
		try {
			ThemeParser parser = new ThemeParser();
			stream = context.getAssets().open(_propPathFile);
			theme = parser.parseKeyboardTheme(stream);
		} catch (Exception e) {
		} finally {
			try { if (stream != null) stream.close(); } catch (Exception e2) {}
		}
		return theme;
	}

	/**
	 * Scans each subfolder of storageDir and lists one item per subfolder that has a "drawable"
	 * directory and an .xml file that parses into a ThemeItem. An exception inside one subfolder
	 * skips only that subfolder.
	 */
	private void loadThemesFromDir(List themeList, File storageDir, int mode) {
		File[] folderList = null;
		File[] themeFiles = null;
		ThemeItem foundItem = null;
		String propFilePath = null;
		boolean hasDrawable = false;
		try {
			if (storageDir == null || !storageDir.exists()
					|| !storageDir.isDirectory()) {
				return;
			}
			folderList = storageDir.listFiles();
			if (folderList == null || folderList.length <= 0) {
				return;
			}
			for (File folder : folderList) {
				hasDrawable = false;
				foundItem = null;
				propFilePath = null;
				try {
					if (folder != null && folder.exists()
							&& folder.isDirectory()) {
						themeFiles = folder.listFiles();
					} else {
						themeFiles = null;
					}
					if (themeFiles == null || themeFiles.length <= 0) {
						continue;
					}
					// A theme folder needs a "drawable" subfolder and a parsable XML properties file
					for (File file : themeFiles) {
						if (file == null)
							continue;
						if (file.isDirectory()) {
							if ("drawable".equals(file.getName())) {
								hasDrawable = true;
							}
						} else {
							String fileName = file.getName();
							// Once an item is found, later .xml files in the folder are not
							// opened; a file that parses to null leaves foundItem null, so the
							// next .xml is tried.
							if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".xml") && foundItem == null) {
								FileInputStream stream = new FileInputStream(file);
								try {
									foundItem = new ThemeParser().parseInfo(stream);
								} finally {
									try { stream.close(); } catch (Exception e2) {}
								}
								if (foundItem != null) {
									propFilePath = file.getPath();
								}
							}
						}
					}
					if (hasDrawable && foundItem != null) {
						foundItem.setPropFilePath(propFilePath);
						foundItem.setMode(mode);
						themeList.add(foundItem);
					}
				} catch (Exception e1) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only writes the preference path, private theme dir + "/" + themeName +
	 * "/ThemeProperties.xml", and does not check that it exists; getCurrentTheme loads that path
	 * later.
	 */
	public static boolean selectTheme(Context context, String themeName, int mode) {
		boolean isSuccess = false;
		try {
			File storageDir = context.getDir("theme", Context.MODE_PRIVATE);
			String path = storageDir.getPath() + "/" + themeName + "/" + "ThemeProperties.xml";
			AppPreferences.putStringPreference(context, context.getResources().getString(R.string.pref_kbdtheme_key), path);
			isSuccess = true;
		} catch (Exception e) {
		}
		return isSuccess;
	}

	/**
	 * A folder passes when it holds ThemeProperties.xml and a drawable folder with at least as
	 * many entries as ThemeKeys has keys; file names are not compared. For example, with 40 keys,
	 * 39 files fail and 41 pass.
	 */
	public static boolean isValidTheme(String _themeFolderFull, HashMap keyMap) {
		try {
			if (!new File(_themeFolderFull + "/" + "ThemeProperties.xml").exists()) {
				return false;
			}

			HashMap allKeys = ThemeKeys.createKeyMap();
			File drawableFolder = new File(_themeFolderFull + "/" + "drawable");
			if (!drawableFolder.exists() || !drawableFolder.isDirectory()) {
				return false;
			}
			String resList[] = drawableFolder.list();
			if (resList == null || resList.length < allKeys.size()) {
				return false;
			}
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns the default asset theme's extra attributes as values in the order id1, id2, ... idN,
	 * where N is the map's size. The result is null if the file cannot be opened or no map is
	 * produced.
	 */
	public static int[] loadDefaultIds(Context context) {
		int[] retIds = null;
		InputStream stream = null;
		try {
			ThemeParser parser = new ThemeParser();
			stream = context.getAssets().open("Theme/Default/ThemeProperties.xml");
			HashMap map = parser.parseExtraAttributes(stream);
			if (map != null) {
				int size = map.size();
				retIds = new int[size];
				for (int i = 0; i < size; i++) {
					Integer pnt = (Integer)map.get("id" + Integer.toString(i + 1));
					retIds[i] = pnt;
				}
			}
		} catch (Exception e) {
		} finally {
			try { if (stream != null) stream.close(); } catch (Exception e2) {}
		}
		return retIds;
	}

	private static Theme loadThemeFromFile(String _filePath) {
		Theme theme = null;
		InputStream stream = null;
		try {
			ThemeParser parser = new ThemeParser();
			stream = new FileInputStream(_filePath);
			theme = parser.parseKeyboardTheme(stream);
		} catch (Exception e) {
		} finally {
			try { if (stream != null) stream.close(); } catch (Exception e2) {}
		}
		return theme;
	}

	/**
	 * NEW_TASK is set so the store search can start from a context that is not an activity; if
	 * nothing handles the URI, the call does nothing.
	 */
	public static void openThemeMarket(Context context) {
		try {
			Uri marketUri = Uri.parse("market://search?q=skin+addon%20Example+Studio");
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
			marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(marketIntent);
		} catch (Exception e) {
		}
	}

	/**
	 * An empty saved path gives the default theme. A path starting with "Theme" is read from
	 * assets; any other path is read as a file, in mode 3 inside the private theme directory and
	 * mode 4 elsewhere. The folder passed to setSource is the path up to its last '/':
	 * "Theme/Blue/ThemeProperties.xml" gives "Theme/Blue/", with the image prefix
	 * "Theme/Blue/drawable/".
	 */
	public final Theme getCurrentTheme() {
		String themeFolder = null;
		Theme theme = null;
		// source mode: 1 built-in, 2 assets, 3 app theme dir, 4 other location
		int srcMode = 1;
		HashMap keyMap = ThemeKeys.createKeyMap();
		String currentThemePath = AppPreferences.getInstance(context).keyboardTheme;
		String packageName = context.getPackageName();

		if (TextUtils.isEmpty(currentThemePath)) {
			theme = loadDefaultTheme();
			theme.setSource(1, keyMap, "", "", packageName);
		} else {
			if (currentThemePath.startsWith("Theme")) {
				srcMode = 2;
				theme = loadThemeFromAssets(currentThemePath);
			} else {
				srcMode = 3;
				File storageDir = context.getDir("theme", Context.MODE_PRIVATE);
				if (storageDir != null && !currentThemePath.startsWith(storageDir.getPath())) {
					srcMode = 4;
				}
				theme = loadThemeFromFile(currentThemePath);
			}
			if (theme != null) {
				themeFolder = currentThemePath.substring(0, currentThemePath.lastIndexOf('/') + 1);
				theme.setSource(srcMode, keyMap, themeFolder, themeFolder + "drawable" + "/", packageName);
			} else {
				// Resetting the preference to empty sends the next call straight to the default.
				themeFolder = "";
				Resources res = context.getResources();
				AppPreferences.putStringPreference(context, res.getString(R.string.pref_kbdtheme_key), themeFolder);
				theme = loadDefaultTheme();
				theme.setSource(1, keyMap, "", "", packageName);
			}
		}
		return theme;
	}

	/**
	 * Asset folders, each holding a ThemeProperties.xml; getThemeList lists them in this order
	 * after the default entry.
	 */
	private static final String themeFolders[] = {
		"Theme/Black/",
		"Theme/Blue/",
		"Theme/Clasic/",
		"Theme/Green/",
		"Theme/Metal/",
		"Theme/Pink/",
		"Theme/Samsung/",
	};

	/**
	 * Adds one mode-2 item per asset folder whose properties file parses; a missing or unreadable
	 * file skips only that folder.
	 */
	private void loadAssetThemes(List  themeList) {
		try {
			AssetManager assets = context.getAssets();
			if (themeFolders == null) {
				return;
			}
			InputStream stream = null;
			int size = themeFolders.length;
			ThemeParser parser = new ThemeParser();
			for (int i = 0; i < size; i++) {
				try {
					String propPath =  themeFolders[i] + "ThemeProperties.xml";
					stream = assets.open(propPath);
					ThemeItem themeItem = parser.parseInfo(stream);
					if (themeItem != null) {
						themeItem.setPropFilePath(propPath);
						themeItem.setMode(2);
						themeList.add(themeItem);
					}
				} catch (Exception e) {
				} finally {
					try { if (stream != null) stream.close(); } catch (Exception e2) {}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * If opening or parsing the default asset file throws, builds the theme in code, including the
	 * key-code-5 override.
	 */
	private Theme loadDefaultTheme() {
		InputStream stream = null;
		Theme theme = null;
		try {
			ThemeParser parser = new ThemeParser();
			stream = context.getAssets().open("Theme/Default/ThemeProperties.xml");
			theme = parser.parseKeyboardTheme(stream);
		} catch (Exception e) {
			theme = Theme.createDefault(true);
		} finally {
			try
			{
				if (stream != null)
					stream.close();
			} catch (Exception e2) {
			}
		}
		return theme;
	}

 	/**
 	 * Items come in this order: the default (mode 1, empty path), the asset themes (mode 2), the
 	 * private directory (mode 3), and external storage's SlideIT/theme folder (mode 4). The empty
 	 * path matches the empty preference that getCurrentTheme treats as the default.
 	 */
 	public final List getThemeList() {
		ThemeItem defaultTheme = null;
		List themeList = new ArrayList();

		try {
			Resources res = context.getResources();
			String defThemeName = res.getString(R.string.theme_default_name);
			String defThemeDesc = res.getString(R.string.theme_default_description);
			defaultTheme = new ThemeItem(defThemeName, defThemeDesc, "");
			defaultTheme.setMode(1);
			themeList.add(defaultTheme);
		} catch (Exception e) {
		}
		loadAssetThemes(themeList);
		loadThemesFromDir(themeList, context.getDir("theme", Context.MODE_PRIVATE), 3);
		String externalDir = Environment.getExternalStorageDirectory().getPath() + "/SlideIT/theme";
		File externalFile = new File(externalDir);
		loadThemesFromDir(themeList, externalFile, 4);
		return themeList;
	}

}
