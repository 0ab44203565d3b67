/*
 * Static helpers for a keyboard app: dialogs, toasts and popup activities, string and array
 * formatting, copying bundled dictionary assets into storage, package, network and
 * speech-recognizer queries, and a device identifier. getUniqueDeviceId tries the telephony device
 * id first, then the secure Android id, each filtered by sanitizeDeviceId. Only if both yield
 * nothing does it fall back to a generated id kept in system settings under a key that
 * buildFingerprintKey derives from Build fields. updateKeyboardMode and getUniqueDeviceId share
 * one lock, so they never run at once. Many methods catch every exception and return a default
 * (null, false, 0 or the input) instead of throwing.
 */
package com.zendezo.slideit.text;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.licensing.f;
import com.zendezo.slideit.AppPreferences;
import com.zendezo.slideit.LanguageTables;
import com.zendezo.slideit.R;
import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.access.ActivationManager;
import com.zendezo.slideit.access.TrialManager;
import com.zendezo.slideit.preference.App;
import com.zendezo.slideit.theme.ThemeManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipFile;

public final class SlideITUtil {
	/**
	 * Shared monitor for updateKeyboardMode and getUniqueDeviceId. Because the look-up-or-generate
	 * step runs under it, two first-time callers cannot each create and store a different
	 * generated id.
	 */
	private static final Object lock = new Object();

	/**
	 * Linear, case-sensitive search of LanguageTables.languageCodes. A null or empty code and a
	 * code with no match both return 0, so callers cannot tell "not found" from the first entry.
	 */
	public static int indexOfLanguage(String language) {
		if (!TextUtils.isEmpty(language)) {
			int arrlen = LanguageTables.languageCodes.length;
			for (int i = 0; i < arrlen; i++) {
				if (LanguageTables.languageCodes[i].equals(language)) return i;
			}
		}
		return 0;
	}

	/**
	 * Builds but does not show the dialog; the caller must call show(). A non-empty title wins
	 * over titleId, and a titleId of zero or less leaves the dialog untitled. Returns null if
	 * construction throws.
	 */
	public static ProgressDialog createProgressDialog(Context context,
			String title, int titleId, String message, IBinder token,
			int gravity, int yOffset) {
		ProgressDialog dialog = null;
		try {
			// A context whose getResources call throws ends the method here, before any dialog
			// exists, so null is returned.
			context.getResources();
			dialog = new ProgressDialog(context);
			if (!TextUtils.isEmpty(title))
				dialog.setTitle(title);
			else if (titleId > 0)
				dialog.setTitle(titleId);

			dialog.setMessage(message);
			dialog.setCancelable(true);
			dialog.setIndeterminate(true);

			// With a window token the dialog is attached to that window as an attached dialog,
			// placed at the bottom 100 pixels up. FLAG_ALT_FOCUSABLE_IM inverts its default
			// input-method interaction. Without a token the window is left as created.
			if (token != null) {
				Window window = dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				lp.token = token;
				lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
				lp.gravity = Gravity.BOTTOM;
				lp.y = 100;
				window.setAttributes(lp);
				window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
		} catch (Exception e) {
		}
		return dialog;
	}

	/**
	 * The key is "zendezo.slideit." plus at most five sanitized characters from each build field. It
	 * must come out the same on every call, or the stored id can no longer be found.
	 */
	private static String buildFingerprintKey() {
		String key = "zendezo.slideit.";
		try {
			// Seven fields of up to five characters each, after the 16-character prefix, cap the
			// key at 51 characters.
			key += sanitizeShortName(Build.BOARD);
			key += sanitizeShortName(Build.BRAND);
			key += sanitizeShortName(Build.DISPLAY);
			key += sanitizeShortName(Build.DEVICE);
			key += sanitizeShortName(Build.MODEL);
			key += sanitizeShortName(Build.ID);
			key += sanitizeShortName(Build.FINGERPRINT);
		} catch (Exception e) {
		}
		return key;
	}

	/**
	 * Upper-cases every char when allLetters is set, otherwise only the first: "hello" gives
	 * "HELLO" or "Hello". It works char by char, so the length never changes. Null or empty input
	 * is returned unchanged.
	 */
	public static String capitalize(String source, boolean allLetters) {
		try {
			if (!TextUtils.isEmpty(source)) {
				char[] chars = source.toCharArray();
				int max = (allLetters) ? chars.length : 1;
				for (int i = 0; i < max; i++)
					chars[i] = Character.toUpperCase(chars[i]);
				return new String(chars);
			}
		} catch (Exception e) {
		}
		return source;
	}

	/**
	 * The filter is handed the list to collect into, and the array from listFiles is discarded, so
	 * the result holds only what the filter adds. getDir resolves to the app-private app_databases
	 * directory and creates it if absent. Returns null on any failure.
	 */
	public static ArrayList listDatabaseFiles(Context context) {
		ArrayList list = null;
		try {
			list = new ArrayList(10);
			File db = context.getDir("databases", Context.MODE_PRIVATE);
			db.listFiles(new DictionaryFileFilter(list));
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	public static void showToast(Context context, int toastMessageId) {
		try {
			Toast toast = Toast.makeText(context, toastMessageId,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			Log.e("SlideITUtil", "Failed showToastMessage " + e.getMessage());
		}
	}

	/**
	 * Both strings are looked up through the application context. If a lookup throws, that string
	 * and any after it stay empty, and the popup is still started.
	 */
	public static void showPopupResources(Context context, int layout,
			int titleId, int msgId) {
		String message = "";
		String title = "";
		try {
			Resources resources = context.getApplicationContext().getResources();
			title = resources.getString(titleId);
			message = resources.getString(msgId);
		} catch (Exception e) {
		}
		showPopupAlert(context, layout, title, message);
	}

	/**
	 * No catch here: an unknown id makes getString throw to the caller. The messageId text becomes
	 * the dialog title and the moreInfo text its body.
	 */
	public static void showAlertResources(Context context, int messageId,
			int moreInfoTextOfId, int iconId, IBinder token, boolean forActivity) {
		Resources res = context.getResources();
		if (res != null) {
			showAlertDialog(context, res.getString(messageId),
					res.getString(moreInfoTextOfId), iconId, token, forActivity);
		}
	}

	public static void showTrialAlert(Context context, int msgId, int infoId,
			IBinder windowToken, boolean forActivity) {
		showAlertResources(context,
				R.string.alert_trialaction_title,
				R.string.alert_trialsavedictionary_body,
				-1, null,false);
	}

	/**
	 * The -1 sizes fail the positive check in startPopupActivity, so no size extras are sent, and
	 * the back stack above the popup is cleared.
	 */
	public static void showPopupAlert(Context context, int layout, String title, String message) {
		try
		{
			startPopupActivity(context, layout, title, message, -1.0f, -1.0f, true);
		} catch (Exception e){}
	}

	/**
	 * The context is switched to the application context, which is why both branches set
	 * FLAG_ACTIVITY_NEW_TASK; starting an activity from a non-Activity context without it throws.
	 * A layout of zero or less falls back to viewalert_ecl. Null or empty text becomes "", and
	 * size extras are sent only when both width and height are positive.
	 */
	public static void startPopupActivity(Context context, int layout,
			String title, String message, float width, float height,
			boolean clearTop) {
		try {
			context = context.getApplicationContext();
			layout = layout > 0 ? layout : R.layout.viewalert_ecl;
			if (TextUtils.isEmpty(title))
				title = "";
			if (TextUtils.isEmpty(message))
				message = "";
			Intent intent = new Intent(context, ActivityPopupAlert.class);
			if (clearTop)
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("com.zendezo.slideit.popupview", layout);
			intent.putExtra("com.zendezo.slideit.popuptitle", title);
			intent.putExtra("com.zendezo.slideit.popupmsg", message);
			if ((width > 0.0F) && (height > 0.0F)) {
				intent.putExtra("com.zendezo.slideit.popupwidth", width);
				intent.putExtra("com.zendezo.slideit.popupheight", height);
			}
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	public static void showToastBottom(Context context, String toastMessage,
			int duration, int gravity, int xOffset, int yOffset) {
		try {
			Toast toast = Toast.makeText(context, toastMessage,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.BOTTOM, 0, 10);
			toast.show();

		} catch (Exception e) {
			Log.e("SlideITUtil", "Failed showToastMessage " + e.getMessage());
		}
	}

	/**
	 * The token and attached-dialog type are applied only when forActivity is set.
	 * FLAG_ALT_FOCUSABLE_IM is added whenever forActivity is set, even with no token. The only
	 * button is Cancel, which has no listener, so it just dismisses. Any failure is silent and
	 * shows nothing.
	 */
	public static void showAlertDialog(Context context, String title,
			String message, int iconId, IBinder token, boolean forActivity) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);

			if (iconId > 0) {
				builder.setIcon(iconId);
			}
			builder.setCancelable(true);
			builder.setNegativeButton(R.string.alert_button_cancel, null);

			AlertDialog alert = builder.create();
			if (forActivity) {
				Window window = alert.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				if (token != null) {
					lp.token = token;
					lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
					window.setAttributes(lp);
				}
				window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}

			alert.show();
		} catch (Exception e) {
		}
	}

	/**
	 * The -1 icon fails the iconId > 0 test, so the builder keeps its default icon.
	 */
	public static void showAlertDialogDefaultIcon(Context context,
			String title, String message, IBinder token, boolean forActivity) {
		showAlertDialog(context, title, message, -1, token, forActivity);
	}

	/**
	 * Appends the bytes decoded in the platform default charset, then their signed decimal values:
	 * {72, 105} gives "Hi [72, 105]". Null appends "[NULL]" and an empty array "[]".
	 */
	public static void appendByteArray(StringBuilder builder, byte[] array) {
		if (array == null)
			builder.append("[NULL]");
		else {
			int length = array.length;
			if (length == 0)
				builder.append("[]");
			else {
				builder.append(new String(array));
				builder.append(" [");
				// The last element is appended after the loop so that no trailing ", " is left.
				int max = length - 1;
				for (int i = 0; i < max; i++) {
					builder.append(array[i]);
					builder.append(", ");
				}
				builder.append(array[max]);
				builder.append("]");
			}
		}
	}

	/**
	 * Same layout without the decoded text: {1, 2, 3} gives "[1, 2, 3]", null gives "[NULL]" and
	 * an empty array "[]".
	 */
	public static void appendIntArray(StringBuilder builder, int[] array) {
		if (array == null)
			builder.append("[NULL]");
		else {
			int length = array.length;
			if (length == 0)
				builder.append("[]");
			else {
				builder.append("[");
				int max = length - 1;
				for (int i = 0; i < max; i++) {
					builder.append(array[i]);
					builder.append(", ");
				}
				builder.append(array[max]);
				builder.append("]");
			}
		}
	}

	public static boolean isEnabled(int bangbang, int flag) {
		return false;
	}

	/**
	 * Returns true whatever each copy reports. A null supportedLanguages copies only "eng".
	 */
	public static boolean copyDictionaries(Context context, String destBaseDir) {
		if (App.supportedLanguages != null) {
			int size = App.supportedLanguages.length;
			for (int i = 0; i < size; i++) {
				copyDictionary(context, destBaseDir,
						App.supportedLanguages[i]);
			}
		} else {
			copyDictionary(context, destBaseDir, "eng");
		}
		return true;
	}

	/**
	 * The asset "<lang>_ver2.mp3" is copied to destBaseDir + "<lang>_ver2.dat". The two are joined
	 * with no separator, so destBaseDir must end in one: "eng" and "/data/x/" give
	 * "/data/x/eng_ver2.dat". A missing asset is logged and returns false. copyStream closes the
	 * asset stream.
	 */
	public static boolean copyDictionary(Context context, String destBaseDir,
			String language) {
		boolean success = false;

		try {
			AssetManager assets = context.getAssets();
			String sourceFileName = language + "_ver2.mp3";
			String destFileName = language + "_ver2.dat";
			InputStream fs = assets.open(sourceFileName);
			String destFullPath = destBaseDir + destFileName;
			success = copyStream(fs, destFullPath);
		} catch (IOException e) {
			Log.e("SlideITUtil", "Failed copyDictionary " + e.getMessage());
		} catch (Exception e) {
			Log.e("SlideITUtil", "Failed copyDictionary " + e.getMessage());
		}
		return success;
	}

	/**
	 * The result is stored through AppPreferences.setSttInstalled even when the query throws, in
	 * which case false is stored.
	 */
	public static boolean hasSpeechRecognizer(Context context,
			boolean checkActivate) {
		boolean success = false;
		try {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
			List apps = pm.queryIntentActivities(intent, 0);
			success = (apps != null) && (apps.size() > 0);
		} catch (Exception e) {
			success = false;
		}
		AppPreferences.setSttInstalled(context, success);
		return success;
	}

	/**
	 * True only if the directory is gone after the recursive delete. A child that cannot be
	 * removed keeps its parent, so the result is then false, as it is for null.
	 */
	public static boolean deleteDirectory(File dir) {
		boolean success = false;
		try {
			if (dir != null) {
				SlideITUtil.deleteRecursive(dir);
				success = !dir.exists();
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Opens the file in overwrite mode, so an existing file is truncated. Closes both streams in
	 * finally, including the caller's input stream, so the caller must not reuse it. A failure
	 * part-way leaves a partial file and returns false.
	 */
	public static boolean copyStream(InputStream in, String outFileName) {
		OutputStream finalOut = null;
		boolean success = false;
		try {
			finalOut = new FileOutputStream(outFileName, false);
			byte[] buffer = new byte[512];
			int length;
			// read returns -1 at end of stream; with a 512-byte buffer it does not return 0, so
			// the loop ends only at end of stream or on an exception.
			while ((length = in.read(buffer)) > 0) {
				finalOut.write(buffer, 0, length);
			}

			finalOut.flush();
			success = true;
		} catch (IOException e) {
			Log.e("SlideITUtil", "Failed copyFile " + e.getMessage());
		} catch (Exception e) {
			Log.e("SlideITUtil", "Failed copyFile " + e.getMessage());
		} finally {
			try {
				if (finalOut != null) {
					finalOut.close();
				}
			} catch (Exception e) {
			}
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}

		return success;

	}

	/**
	 * Flag 128 is PackageManager.GET_META_DATA, the flag getVersionName passes by name. If the
	 * lookup fails, 16 is returned.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 16;
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(),
						128);
				versionCode = info.versionCode;
			}
		} catch (Exception localException) {
		}

		return versionCode;
	}

	/**
	 * Same search as indexOfLanguage, over LanguageTables.countryCodes, with 0 for null, empty or
	 * no match.
	 */
	public static int indexOfCountry(String country) {
		if (!TextUtils.isEmpty(country)) {
			int arrlen = LanguageTables.countryCodes.length;
			for (int i = 0; i < arrlen; i++) {
				if (LanguageTables.countryCodes[i].equals(country)) return i;
			}
		}
		return 0;
	}

	/**
	 * Returns null if building fails. The dialog is not shown.
	 */
	public static AlertDialog buildAlertDialog(Context context, String title,
			String message) {
		AlertDialog alertDialog = null;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setIcon(R.drawable.slideit_logo);
			builder.setMessage(message);
			builder.setCancelable(true);

			alertDialog = builder.create();
		} catch (Exception e) {

		}

		return alertDialog;
	}

	/**
	 * Null or empty input returns null. So does a value on the reject list, one containing "dead"
	 * or ten zeros, and one shorter than 12 or longer than 50 characters. The rest has its
	 * non-alphanumeric characters stripped: "12:34:56:78:90:ab" (17 characters) becomes
	 * "1234567890ab".
	 */
	private static String sanitizeDeviceId(String deviceId, boolean optional) {
		String str = null;
		try {
			if (!TextUtils.isEmpty(deviceId)) {
				if ((deviceId.equals("rkdroid_device"))
						|| (deviceId.equals("9774d56d682e549c"))
						|| (deviceId.contains("dead"))
						|| (deviceId.contains("0000000000")))
					return null;
				if ((deviceId.length() < 12) || (deviceId.length() > 50))
					return null;

				// Strip every non-alphanumeric character, restarting the scan after each removal
				String normalized = deviceId;
				int arrlen = normalized.length();
				int pos = 0;
				int sl = 0;
				while (pos < arrlen) {
					try {
						char ch = normalized.charAt(pos);
						if (!Character.isLetterOrDigit(ch)) {
							sl++;
							// The backslash makes the regex match the char literally, and
							// replaceAll drops every occurrence at once, so sl counts distinct
							// removed characters. More than 10 of them returns null. Setting pos
							// to -1 makes the increment restart the scan at 0 on the shorter
							// string.
							normalized = normalized.replaceAll(
									"\\" + Character.toString(ch), "");
							// If every character was stripped, the result is "" rather than null.
							if (TextUtils.isEmpty(normalized))
								return normalized;
							pos = -1;
							arrlen = normalized.length();
						}
						if (sl > 10)
							return null;
						pos++;
					} catch (Exception e) {
						return normalized;
					}
				}

				return normalized;
			}
			return str;
		} catch (Exception e) {
		}
		return deviceId;
	}

	public static void showToastCenter(Context context, String toastMessage) {
		try {
			Toast toast = Toast.makeText(context, toastMessage,
					Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			Log.e("SlideITUtil", "Failed showToastMessage " + e.getMessage());
		}
	}

	/**
	 * Children are deleted before the parent, because File.delete only removes an empty directory.
	 * A failure on one child is swallowed so the walk goes on to its siblings.
	 */
	private static void deleteRecursive(File parent) {
		try {
			if (parent.exists()) {
				int i = 0;

				File[] children = parent.listFiles();
				int l = children.length;

				for (i = 0; i < l; i++) {
					try {
						if (children[i].isDirectory())
							deleteRecursive(children[i]);
						else
							children[i].delete();
					} catch (Exception e) {
					}
				}
				parent.delete();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * "connectivity" is the value of Context.CONNECTIVITY_SERVICE. With allowRoaming false, a
	 * connected but roaming network counts as unavailable. No active network returns false.
	 */
	public static boolean isNetworkAvailable(Context context, boolean allowRoaming) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService("connectivity");
			
			if (cm != null) {
				NetworkInfo info = cm.getActiveNetworkInfo();
				if (info != null)
					if (allowRoaming)
						return info.isConnected();
					else
						return (!info.isRoaming()) && (info.isConnected());
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Falls back to "3.2" if the lookup fails. A null versionName from the package is returned as
	 * is.
	 */
	public static String getVersionName(Context context) {
		String version = "3.2";
		try {
			PackageManager pm = context.getPackageManager();
			if (pm != null) {
				PackageInfo info = pm.getPackageInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				version = info.versionName;
			}
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * The input is cut to five characters before stripping, so the result can be shorter:
	 * "SM-G950F" becomes "SM-G9" and then "SMG9". Null input makes aString.length() throw, and the
	 * catch returns "".
	 */
	public static String sanitizeShortName(String aString) {
		String normalized = (TextUtils.isEmpty(aString))?"": aString;
		try {
			if (aString.length() > 5)
				normalized = aString.substring(0, 5);

			int arrlen = normalized.length();
			int pos = 0;
			int sl = 0;
			while (pos < arrlen) {
				char ch = normalized.charAt(pos);
				if (!Character.isLetterOrDigit(ch)) {
					sl++;
					normalized = normalized.replaceAll(
							"\\" + Character.toString(ch), "");
					if (TextUtils.isEmpty(normalized))
						break;
					pos = -1;
					arrlen = normalized.length();
				}
				if (sl > 5) {
					return "";
				}
				pos++;
			}
		} catch (Exception localException1) {
			normalized = "";
		}

		return (normalized == null) ? "" : normalized;
	}

	/**
	 * Compares every installed application's package name without regard to case. A null
	 * thePackage never matches, because equalsIgnoreCase(null) is false.
	 */
	public static boolean isPackageInstalled(Context ctx, String thePackage) {
		try {
			PackageManager pm = ctx.getPackageManager();
			List<ApplicationInfo> aList = pm.getInstalledApplications(0);
			if ((aList != null) && (aList.size() > 0)) {
				int size = aList.size();
				for (int i = 0; i < size; i++) {
					ApplicationInfo info = aList.get(i);
					if (info != null) {
						String packageName = info.packageName;
						if ((!TextUtils.isEmpty(packageName)) && (packageName.equalsIgnoreCase(thePackage)))
							return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Works char by char, so the length never changes. Null or empty input is returned unchanged.
	 */
	public static String toLowerCase(String aString) {
		try {
			if (!TextUtils.isEmpty(aString)) {
				char[] chars = aString.toCharArray();
				int arrlen = chars.length;
				for (int i = 0; i < arrlen; i++)
					chars[i] = Character.toLowerCase(chars[i]);
				return new String(chars);
			}
		} catch (Exception localException) {
		}
		return aString;
	}

	/**
	 * Opens the installed APK at sourceDir as a zip and reads the CRC of the entry named by
	 * TrialManager.decodeValue(). It compares that CRC with a value computed from the first four
	 * ints of ThemeManager.loadDefaultIds. A match stores 24 under the kbdmode key; a mismatch
	 * stores 20 and a timestamp. Any exception, such as a missing entry or fewer than four ints,
	 * skips both writes silently.
	 */
	public static void updateKeyboardMode(Context context) {
		try {
			synchronized (lock) {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(), 0);
				Resources resources = context.getResources();

				String sourceDir = appInfo.sourceDir;
				ZipFile zip = new ZipFile(sourceDir);
				long crc32 = zip.getEntry(TrialManager.decodeValue()).getCrc();
				int[] ints = ThemeManager.loadDefaultIds(context);
				// Compare the CRC of the APK entry with the value derived from the stored ids
				if (ints[0] * 750000L + ints[1] * 1200L + ints[2] + ints[3] == crc32) {
					AppPreferences.putIntPreference(context,
							resources.getString(R.string.pref_kbdmode_key), 24);
				} else {
					AppPreferences.putIntPreference(context,
							resources.getString(R.string.pref_kbdmode_key), 20);

					// 48 hours from now
					long timemil = System.currentTimeMillis()
							+ 172800000L;
					try {
						android.content.SharedPreferences.Editor editor = context
								.getSharedPreferences(
										"prefslideit",
										0).edit();
						if (editor != null) {
							editor.putLong("kbdmt", timemil);
							editor.commit();
						}
					} catch (Exception localException2) {
					}
				}
			}
		} catch (Exception localException1) {
		}
	}

	/**
	 * The first non-empty source wins: the telephony device id, then ANDROID_ID, then an id held
	 * in system settings. The first call with no stored id generates one and stores it.
	 */
	public static String getUniqueDeviceId(Context context) {
		synchronized (lock) {
			String deviceId = null;
			boolean isTabRkDroid = false;
			try {
				// On a "logicpd" model with either display side over 900 pixels, the telephony id
				// is not read, so the lookup goes on to ANDROID_ID.
				String model = Build.MODEL;
				if ((!TextUtils.isEmpty(model))
						&& (SlideITUtil.toLowerCase(model).contains("logicpd"))) {
					Resources res = context.getResources();
					if (res != null) {
						DisplayMetrics metrics = res.getDisplayMetrics();
						if (metrics != null) {
							isTabRkDroid = metrics.heightPixels > 900
									|| metrics.widthPixels > 900;
						}
					}
				}
			} catch (Exception localException1) {
			}
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService("phone");
				deviceId = null;
				if ((telephonyManager != null) && (!isTabRkDroid))
					deviceId = telephonyManager.getDeviceId();

				deviceId = sanitizeDeviceId(deviceId, true);

				if (!TextUtils.isEmpty(deviceId))
					return deviceId;
			} catch (Exception e) {
				Log.e("SlideITUtil",
						"Failed getUniqueDeviceID " + e.getMessage());
			}

			try {
				// ANDROID_ID goes through the same filter, so a value on its reject list drops
				// through to the stored-id step.
				deviceId = Settings.Secure.getString(context
						.getContentResolver(), Settings.Secure.ANDROID_ID);

				deviceId = sanitizeDeviceId(deviceId, true);
				if (!TextUtils.isEmpty(deviceId))
					return deviceId;
			} catch (Exception localException2) {
			}
			try {
				// The key must match the one used when the id was first stored. With nothing
				// stored, a random UUID loses its hyphens (36 to 32 characters) and is cut to 20
				// characters when longer than 25. It then gets a "tabid" prefix, making 25
				// characters, and is stored after passing through deviceChecker.a. The plain id is
				// returned.
				String fingerKey = buildFingerprintKey();

				String storedId = Settings.System.getString(context
						.getContentResolver(), fingerKey);

				if (TextUtils.isEmpty(storedId)) {
					String generatedId = UUID.randomUUID().toString();
					generatedId = sanitizeDeviceId(generatedId, true);
					generatedId = "tabid"
							+ (generatedId.length() > 25 ? generatedId
									.substring(0, 20) : generatedId);
					f deviceChecker = ActivationManager.createDeviceChecker();
					Settings.System.putString(context.getContentResolver(),
							fingerKey, deviceChecker.a(generatedId));
					deviceId = generatedId;
				} else {
					f deviceChecker = ActivationManager
							.createDeviceChecker();
					// Later calls return deviceChecker.b applied to the stored string, not the
					// stored string itself.
					deviceId = deviceChecker.b(storedId);
				}
			} catch (Exception localException3) {
			}
			return deviceId;
		}
	}

	public static void detectMessagingApps(Context context) {
		try {
			ArrayList messagingApps = new ArrayList(4);

			Uri uri = Uri.parse("smsto://");
			PackageManager packageManager = context.getPackageManager();
			ResolveInfo resolveInfo = null;
			Intent intent = new Intent();
			intent.setData(uri);
			List list = null;
			for (int i = 0; i < 2; i++) {
				if (i == 1) {
					intent = new Intent();
					intent.setData(Uri.parse("sms://"));
				}
				list = packageManager
						.queryIntentActivities(intent, 0);
				if ((list == null) || (list.size() <= 0))
					continue;
				int size = list.size();
				for (int j = 0; j < size; j++) {
					resolveInfo = (ResolveInfo) list.get(j);
					if (resolveInfo != null && resolveInfo.activityInfo != null) {
						String pkgName = resolveInfo.activityInfo.packageName;
						if (!TextUtils.isEmpty(pkgName))
							messagingApps.add(pkgName);
					}
				}
			}

			String apps = "";
			int appCount = messagingApps.size();
			for (int j = 0; j < appCount; j++) {
				String pkgName = (String) messagingApps.get(j);
				// A name already in the joined string is skipped, so a package that handles both
				// schemes is listed once.
				if ((!TextUtils.isEmpty(pkgName)) && (!apps.contains(pkgName))) {
					if (!TextUtils.isEmpty(apps))
						apps = apps + "|";
					apps = apps + pkgName;
				}
			}
			if (!TextUtils.isEmpty(apps)) {
				android.content.SharedPreferences.Editor editor = context
						.getSharedPreferences(
								"prefslideit", Context.MODE_PRIVATE)
						.edit();
				if (editor != null) {
					editor.putString("smsappinstalled", apps);
					editor.commit();
				}
			}
		} catch (Exception e) {
			Log.e("SlideITUtil",
					"Failed checkMessagingApplication " + e.getMessage());
		}
	}

}
