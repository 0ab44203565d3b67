/*
 * Loads the keyboard's settings from the private "prefslideit" preferences file into one cached
 * instance, and offers static helpers that read or write single values in that same file.
 * getInstance builds the instance on first use and reads every key with a default. clearInstance
 * drops it, so the next getInstance reads the file again. Static writers such as saveDemoTime,
 * saveImeRunning and setSttInstalled also update the cached instance when one exists, so its
 * fields change without a reload. A load that throws wipes the file through resetPreferences,
 * which keeps only a few state and language keys.
 */
package com.zendezo.slideit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.zendezo.slideit.access.TrialManager;
import com.zendezo.slideit.text.SlideITUtil;

/**
 * SlideIT Preferences loader.
 */
public final class AppPreferences {
	/**
	 * Built by getInstance and set back to null by clearInstance; the static writers touch it only
	 * while it is non-null.
	 */
	private static AppPreferences instance;
	
	/**
	 * Read from pref_init_key; SlideITIME sets this field together with setInitialized after it
	 * copies the dictionaries on the first start.
	 */
	public boolean initialized = false; //settings initialized or not
	public boolean imeRunning = false; //ime running state
	/**
	 * Held as "<millis>,<versionCode>", e.g. "1000,42", under pref_rgtvercode;
	 * recordVersionAndInstall rewrites it when the app's version code grows.
	 */
	private String registeredVersionCode = ""; //registered time and version code of this application
	/**
	 * Zero when the file has no demo time, because the constructor reads it with default 0.
	 */
	public long demoStartTime = 0l; //time used in demo period message displaying
	public boolean sttInstalled = true; //is SpeechToText installed.
	
	//keyboard settings
	public int keyboardMode = 0;
	/**
	 * The path of a theme's properties file, as the settings screen stores it; "" selects the
	 * default theme.
	 */
	public String keyboardTheme = "";
	/**
	 * The defaults come from the other AppPreferences class in the preference package, which has
	 * the same simple name, so the name must stay fully qualified.
	 */
	public float portraitKeyboardHeight = com.zendezo.slideit.preference.AppPreferences.getDefaultPortraitHeight();
	public float landscapeKeyboardHeight = com.zendezo.slideit.preference.AppPreferences.getDefaultLandscapeHeight();
	/**
	 * Defaults to fully opaque (1f) when the key is absent.
	 */
	private float keyboardAlpha = 1f;
	
	//microphone shortcut settings
	public boolean showSttButton = true;
	
	public boolean spaceSliding = true;
	public boolean spaceTapping = false;
	public boolean autoCapitalize = true;
	public boolean continueTapping = true;
	
	public int solutionsMode = 1;
	/**
	 * Long-press delay, 550 by default; NumberListPreference stores list choices that have no
	 * decimal point as ints, which is the type getInt here expects.
	 */
	public int longPressTime = 550;
	public int diacriticMode = 0;
	public int shortcutOption = 1;
	public int enterMode = 2;
	/**
	 * Codes from LanguageTables.languageCodes; the second language may be "non", meaning none.
	 */
	public String languageFirst = "eng";
	public String languageSecond = "non";
	
	//draw gesture: directional draw string
	public boolean directionalDrawString = false;
	//draw gesture: drawing letter joining letters.
	public boolean joiningLetters = false;
	
	//notification
	public boolean notificationSound = false; //allow play sound or not
	public boolean notificationVibrate = true;
	
	//Slide Area
	public int displaySlide = 40;
	
	//view mode in extract editing area
	public boolean extractViewMode = true;
	
	//engine options: 1 every field is special, 2 only send fields of messaging apps, 0 none
	public int alwaysOnMode = 0;
	public boolean addonEnabled = false;
	public boolean oobMenuEnabled = false;
	public boolean oobMenuForever = false;
	public boolean vibrateShortcut = false;
	
	//right-to-left text: reverse it (heb/arb/per), convert Arabic and Persian to display forms
	public boolean reverseRtlText = false;
	public boolean convertDisplayText = false;
	
	/**
	 * Get preference int value stored in shared preferences file.
	 * @return The int value or 0 if Exception occured.
	 */
	public static int getIntPreference(Context context, String key) {
		// A missing key gives 0, and so does any failure, including the ClassCastException that
		// getInt throws when the key holds another type, so callers can't tell these cases apart.
		int value = 0;
		try {
			SharedPreferences prefs = context.getSharedPreferences(
							"prefslideit", Context.MODE_PRIVATE);
			
			if (prefs != null) {
				value = prefs.getInt(key, 0);
			}
		}catch(Exception ex) {
		}
		return value;
	}
	
	/**
	 * Get shared instance of AppPreferences.
	 * @param context Application context
	 * @return The AppPreferences instance
	 */
	public static AppPreferences getInstance(Context context) {
		// Not synchronized: the first caller builds the instance, and the context passed on later
		// calls is ignored.
		if (instance == null) {
			instance = new AppPreferences(context);
		}
		return instance;
	}
	
	/**
	 * Clear shared instance of AppPreferences.
	 */
	public static void clearInstance() {
		// The settings screen calls this so that the next getInstance reloads the values it
		// changed.
		instance = null;
	}
	
	/**
	 * Save demo message time. 
	 * This method also update demoStartTime member of instance (if instance already initialized).
	 */
	public static void saveDemoTime(Context context, long time) {
		try{
			// The cache is updated before the write, so it holds the new time even if writing the
			// file then fails.
			if (instance != null)
				instance.demoStartTime = time;
			
			SharedPreferences.Editor editor = context.getSharedPreferences(
							"prefslideit", Context.MODE_PRIVATE).edit();
			if (editor != null) {
				Resources resources = context.getResources();
				// The key is a string resource, the same one the constructor and resetPreferences
				// read.
				editor.putLong(resources.getString(R.string.pref_timedemomsg), time);
				editor.commit();
			}
		} catch(Exception e){}
	}
	
	/**
	 * Save integer value to preference.
	 */
	public static void putIntPreference(Context context, String key, int value) {
		try{
			SharedPreferences.Editor editor = context.getSharedPreferences(
							"prefslideit", Context.MODE_PRIVATE).edit();
			if (editor != null) {
				editor.putInt(key, value);
				editor.commit();
			}
		} catch(Exception e){}
	}
	
	/**
	 * Save string preference.
	 * @param context The application context
	 * @param key The preference key
	 * @param value The string value
	 */
	public static void putStringPreference(Context context, String key, String value) {
		try{
			SharedPreferences.Editor editor = context.getSharedPreferences(
							"prefslideit", Context.MODE_PRIVATE).edit();
			if (editor != null) {
				editor.putString(key, value);
				editor.commit();
			}
		} catch(Exception e){}
	}
	
	/**
	 * Save slideit state (running or not running) to preferences file.
	 * 
	 * @param context The ApplicationContext
	 * @param running True when slideit running, otherwise false
	 */
	public static void saveImeRunning(Context context, boolean running) {
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					"prefslideit", Context.MODE_PRIVATE).edit();
			if (editor != null) {
				// The literal "imerunning" must match the key the constructor and resetPreferences
				// read.
				editor.putBoolean("imerunning", running);
				editor.commit();
			}
			// Reached only when the write did not throw, unlike saveDemoTime, which updates the
			// cache first.
			if (instance != null)
				instance.imeRunning = running;
		} catch(Exception e) {
		}
	}
	
	/**
	 * Get long preference value.
	 * @param context The application context
	 * @param key The preference key
	 * @return The long value or 0 if Exception occured.
	 */
	public static long getLongPreference(Context context, String key) {
		// As with getIntPreference, a missing key, a key of another type and any failure all give
		// 0.
		long value = 0l;
		try {
			SharedPreferences prefs = context.getSharedPreferences(
							"prefslideit", Context.MODE_PRIVATE);
			if (prefs != null) {
				value = prefs.getLong(key, 0l);
			}
		}catch(Exception ex) {
		}
		return value;
	}
	
	/**
	 * Save current version code of SlideIT and installation time to the preferences file.
	 * Also save this information to shared storage trial manager
	 * @param context The application context
	 */
	public static void recordVersionAndInstall(Context context) {
		// Three records follow: the trial store, the private "<time>,<version>" string and the
		// first-registration time. The first two steps each have their own try, so a failure in
		// one still lets the later steps run.
		try {
			// This time is used for every record except the private string, which takes a new
			// timestamp when it is built.
			int appVersionCode = SlideITUtil.getVersionCode(context);
			long currentTime = System.currentTimeMillis();
			/* Save to Trial manager file in public data */
			String setting = TrialManager.loadSettingSafely(context);
			// An empty trial setting first gets the launch time alone.
			if (TextUtils.isEmpty(setting)) {
				TrialManager.saveSetting(context, Long.toString(currentTime));
			}

			try {
				setting = TrialManager.readSetting(context);
				boolean needNewRegisterData = false;
				if (TextUtils.isEmpty(setting)) {
					needNewRegisterData = true;//need to save register time and version
				} else {
					// "1000,42" splits into "1000" and "42". If the app's version is 43, then 43 >
					// 42 and the data is rewritten. A value without a comma has one part and
					// counts as missing. A version that is not a number throws here, and the catch
					// below skips the save.
					String[] values = setting.split(",");
					if (values != null && values.length > 1) {
						int versionCode = Integer.parseInt(values[1]);
						if (appVersionCode > versionCode) {
							needNewRegisterData = true;
						}
					} else {
						needNewRegisterData = true; //missing data
					}
				}

				if (needNewRegisterData) {
					String versionCode = "";
					try {
						versionCode = Integer.toString(appVersionCode);
					} catch (Exception ex) {
					}
					// Stores the launch time with the app version, which is the pair the split
					// above reads back.
					TrialManager.saveSettingPair(context, Long.toString(currentTime), versionCode);
				}
			} catch (Exception ex) {
			}
			// Save in private info file: version code and registered time.
			try {
				SharedPreferences prefs = context.getSharedPreferences(
								"prefslideit", Context.MODE_PRIVATE);
				Resources resources = context.getResources();

				// Same format and upgrade rule as the trial setting, kept in the private file.
				String registered = prefs.getString(resources.getString(R.string.pref_rgtvercode), "");
				boolean needNewRegisterData = false;
				if (TextUtils.isEmpty(registered)) {
					needNewRegisterData = true;//need to save register time and version
				} else {
					String[] values = registered.split(",");
					if (values != null && values.length > 1) {
						int versionCode = Integer.parseInt(values[1]);
						if (appVersionCode > versionCode) {
							needNewRegisterData = true;
						}
					} else {
						needNewRegisterData = true; //missing data
					}
				}

				if (needNewRegisterData) {
					// The timestamp is taken again here instead of reusing currentTime, so it can
					// be a few milliseconds later, e.g. "1005,43".
					String registerData = Long.toString(System.currentTimeMillis())
										+ "," + Integer.toString(appVersionCode);
					// Keeps the cached instance in step with the file.
					if (instance != null)
						instance.registeredVersionCode = registerData;
					SharedPreferences.Editor editor = prefs.edit();
					if (editor != null) {
						editor.putString(resources.getString(R.string.pref_rgtvercode), registerData);
						editor.commit();
					}
				}
			} catch(Exception e) {}
	
			SharedPreferences prefs = context.getSharedPreferences(
							"prefslideit", Context.MODE_PRIVATE);
			Resources resources = context.getResources();
			// Written only when missing or not positive, and left alone on upgrade.
			// resetPreferences does not keep pref_rgtapp, so the first call after a reset stores a
			// new time.
			long registeredTime = prefs.getLong(resources.getString(R.string.pref_rgtapp), 0l);
			if (registeredTime <= 0l) { //not register yet, register it
				SharedPreferences.Editor editor = prefs.edit();
				if (editor != null) {
					editor.putLong(resources.getString(R.string.pref_rgtapp), currentTime);
					editor.commit();
				}
			}
		} catch(Exception e) {}
	}
	
	/**
	 * Save initialized state to preferences file.
	 */
	public static void setInitialized(Context context, boolean initialized) {
		// Unlike the other writers this has no try, so failures reach the caller. It also leaves
		// the cached instance alone, which is why SlideITIME sets settings.initialized as well.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				"prefslideit", Context.MODE_PRIVATE).edit();
		if (editor != null) {
			editor.putBoolean(context.getResources().getString(R.string.pref_init_key), initialized);
			editor.commit();
		}
	}
	
	/**
	 * Record version and install data, ignoring errors.
	 * @param context The application context
	 */
	public static void recordLaunch(Context context) {
		// Catches anything that escapes recordVersionAndInstall's own handlers.
		try {
			recordVersionAndInstall(context);
		} catch(Exception e) { }
	}
	
	/**
	 * Save data to preferences file to describe if SpeechToText apk installed or not.
	 */
	public static void setSttInstalled(Context context, boolean installed) {
		try {
			// The cache is updated even when context is null, in which case nothing is written.
			if (instance != null)
				instance.sttInstalled = installed;
			
			if (context != null) {
				SharedPreferences.Editor editor = context.getSharedPreferences(
						"prefslideit", Context.MODE_PRIVATE).edit();
				if (editor != null) {
					editor.putBoolean(context.getResources().getString(R.string.pref_sttinstall_key), installed);
					editor.commit();
				}
			}
		} catch(Exception e) { }
	}
	
	/**
	 * Clear preferences, keeping running state, initialized state, registration, demo time,
	 * speech to text state, sms app and language settings.
	 * @return True if preferences were reset
	 */
	public static boolean resetPreferences(Context context) {
		boolean result = false;
		
		// Default for the demo time, so a missing demo time becomes the time of the reset rather
		// than the constructor's 0.
		long currentTimeMillis = System.currentTimeMillis();
		try {
			Resources resources = context.getResources();
			SharedPreferences prefs = context.getSharedPreferences(
							"prefslideit", Context.MODE_PRIVATE);
			
			// Kept values are read before the clear; apart from the demo time, their defaults
			// match the constructor's.
			boolean imeRunning = prefs.getBoolean("imerunning", false);
			boolean initialized = prefs.getBoolean(resources.getString(R.string.pref_init_key), false);
			String registeredVersionCode = prefs.getString(resources.getString(R.string.pref_rgtvercode), "");
			long demoStartTime = prefs.getLong(resources.getString(R.string.pref_timedemomsg), currentTimeMillis);
			boolean sttInstalled = prefs.getBoolean(resources.getString(R.string.pref_sttinstall_key), true);
			// Not a field of this class, but carried over the reset.
			String smsAppInstalled = prefs.getString("smsappinstalled", "");
			
			String languageFirst = prefs.getString(resources.getString(R.string.pref_languagefirst_key), "eng");
			String languageSecond = prefs.getString(resources.getString(R.string.pref_languagesecond_key), "non");
			
			SharedPreferences.Editor editor = prefs.edit();
			// The clear is committed on its own before the kept values are put back through the
			// same editor, so the file is briefly empty between the two commits.
			editor.clear();
			editor.commit();
			
			editor.putBoolean("imerunning", imeRunning);
			editor.putBoolean(resources.getString(R.string.pref_init_key), initialized);
			editor.putString(resources.getString(R.string.pref_rgtvercode), registeredVersionCode);
			editor.putLong(resources.getString(R.string.pref_timedemomsg), demoStartTime);
			editor.putBoolean(resources.getString(R.string.pref_sttinstall_key), sttInstalled);
			editor.putString("smsappinstalled", smsAppInstalled);
			editor.putString(resources.getString(R.string.pref_languagefirst_key), languageFirst);
			editor.putString(resources.getString(R.string.pref_languagesecond_key), languageSecond);
			
			// Every other key, including pref_rgtapp and the keyboard heights, is now gone, and
			// the constructor's defaults apply on the next load. The cached instance is not
			// refreshed.
			editor.commit();
			
			// Set only after both commits ran without throwing, like result.
			com.zendezo.slideit.preference.AppPreferences.resetState = 1;
			result = true;
		} catch(Exception e) {}
		return result;
	}
	
	/**
	 * Save default keyboard heights to preferences file.
	 * @return True if heights were saved
	 */
	public static boolean saveKeyboardHeights(Context context) {
		// The cached instance keeps its old heights until clearInstance and getInstance reload the
		// file.
		boolean result = false;
		try {
			Resources resources = context.getResources();
			SharedPreferences.Editor editor = context.getSharedPreferences(
							"prefslideit", Context.MODE_PRIVATE).edit();
			
			editor.putFloat(resources.getString(R.string.pref_kbdheightportrait_key), com.zendezo.slideit.preference.AppPreferences.getDefaultPortraitHeight());
			editor.putFloat(resources.getString(R.string.pref_kbdheightlandscape_key), com.zendezo.slideit.preference.AppPreferences.getDefaultLandscapeHeight());
			
			editor.commit();
			result = true;
			
		} catch(Exception e) {
		}
		return result;
	}
	
	/**
	 * Private constructor called from getInstance method. Load preferences from file to instance.
	 */
	private AppPreferences(Context context) {
		try {
			Resources resources = context.getResources();
			// getSharedPreferences creates an empty file when absent, so on a first start every
			// field takes its default.
			SharedPreferences prefs = context.getSharedPreferences(
					"prefslideit", Context.MODE_PRIVATE);
			
			if (prefs != null) {
				// Each default matches the field's initializer, so a missing key and a fresh
				// object agree.
				imeRunning = prefs.getBoolean("imerunning", false);
				initialized = prefs.getBoolean(resources.getString(R.string.pref_init_key), false);
				registeredVersionCode = prefs.getString(resources.getString(R.string.pref_rgtvercode), "");
				demoStartTime = prefs.getLong(resources.getString(R.string.pref_timedemomsg), 0l);
				sttInstalled = prefs.getBoolean(resources.getString(R.string.pref_sttinstall_key),true);
				keyboardMode = prefs.getInt(resources.getString(R.string.pref_kbdmode_key), 0);
				keyboardTheme = prefs.getString(resources.getString(R.string.pref_kbdtheme_key),"");
				portraitKeyboardHeight = prefs.getFloat(resources.getString(R.string.pref_kbdheightportrait_key),
						com.zendezo.slideit.preference.AppPreferences.getDefaultPortraitHeight());
				landscapeKeyboardHeight = prefs.getFloat(resources.getString(R.string.pref_kbdheightlandscape_key),
						com.zendezo.slideit.preference.AppPreferences.getDefaultLandscapeHeight());
				keyboardAlpha = prefs.getFloat(resources.getString(R.string.pref_kbdalpha_key), 1f);
				
				showSttButton = prefs.getBoolean(resources.getString(R.string.pref_sttshowbutton_key),true);
				
				spaceSliding = prefs.getBoolean(resources.getString(R.string.pref_spacesliding_key), true);
				spaceTapping = prefs.getBoolean(resources.getString(R.string.pref_spacetapping_key), false);
				autoCapitalize = prefs.getBoolean(resources.getString(R.string.pref_autocap_key), true);
				continueTapping = prefs.getBoolean(resources.getString(R.string.pref_continuetapping_key), true);
				solutionsMode = prefs.getInt(resources.getString(R.string.pref_solutionsmode_key), 1);
				longPressTime = prefs.getInt(resources.getString(R.string.pref_longpresstime_key), 550);
				diacriticMode = prefs.getInt(resources.getString(R.string.pref_diacriticmode_key), 0);
				shortcutOption = prefs.getInt(resources.getString(R.string.pref_shortcutoption_key), 1);
				enterMode = prefs.getInt(resources.getString(R.string.pref_entermode_key), 2);
				languageFirst = prefs.getString(resources.getString(R.string.pref_languagefirst_key), "eng");
				languageSecond = prefs.getString(resources.getString(R.string.pref_languagesecond_key), "non");
				
				directionalDrawString = prefs.getBoolean(resources.getString(R.string.pref_directionaldrawstring_key), false);
				
				joiningLetters = prefs.getBoolean(resources.getString(R.string.pref_joiningletters_key), false);
				
				notificationSound = prefs.getBoolean(resources.getString(R.string.pref_notificationsound_key), false);
				notificationVibrate = prefs.getBoolean(resources.getString(R.string.pref_notificationvibrate_key), true);
				
				displaySlide = prefs.getInt(resources.getString(R.string.pref_displayslide_key), 40);
				
				// The loaded value defaults to on unless the preference-package class reports
				// extract view as off by default.
				extractViewMode = prefs.getBoolean(resources.getString(R.string.pref_extractviewmode_key), !com.zendezo.slideit.preference.AppPreferences.isExtractViewOffByDefault());
				
				alwaysOnMode = prefs.getInt(resources.getString(R.string.pref_alwaysonmode_key), 0);
				addonEnabled = prefs.getBoolean(resources.getString(R.string.pref_addonenabled_key), false);
				oobMenuEnabled = prefs.getBoolean(resources.getString(R.string.pref_oobmenuenabled_key), false);
				oobMenuForever = prefs.getBoolean(resources.getString(R.string.pref_oobmenuforever_key), false);
				vibrateShortcut = prefs.getBoolean(resources.getString(R.string.pref_vibrateshortcut_key), false);
				reverseRtlText = prefs.getBoolean(resources.getString(R.string.pref_reversertltext_key), false);
				convertDisplayText = prefs.getBoolean(resources.getString(R.string.pref_convertdisplaytext_key), false);
			}
		}catch(ClassCastException classCastException) {
			Log.e("PreferencesSlideIT", "ClassCastException Failed loadPreferences " + classCastException.getMessage());
			// The reset rewrites the file only; this object keeps what it loaded, and the file
			// should load without error next time.
			resetPreferences(context);
		}catch(Exception ex) {
			Log.e("PreferencesSlideIT", "Failed loadPreferences " + ex.getMessage());
			resetPreferences(context);
		}
	}
}
