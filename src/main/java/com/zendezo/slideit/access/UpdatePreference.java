/*
 * Keeps update-check and version state in the com.zendezo.slideit.updates preferences and
 * schedules broadcasts to UpdateReceiver through AlarmManager: a repeating autoupdate alarm and a
 * one-shot activateversion alarm. scheduleUpdateCheck reads lastupdatecheck, which
 * saveUpdateResponse rewrites after each response, so reminders stay about five days from the last
 * stored result. Static helpers take any Context; instance methods use the preferences opened in
 * the constructor. Other helpers support downloads: the network check, choosing a target path, an
 * MD5 check of the file, and an alert when a download can't go ahead.
 */
package com.zendezo.slideit.access;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.zendezo.slideit.R;
import com.zendezo.slideit.text.SlideITUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class UpdatePreference
{
	private SharedPreferences	prefs			= null;
	
	private Context		context = null;
	
	public UpdatePreference(Context ctx) {
		this.context = ctx;
		prefs = context.getSharedPreferences("com.zendezo.slideit.updates",Context.MODE_PRIVATE);
	}
	
	/**
	 * 5 days = 432,000,000 ms, below the int maximum, so the int product doesn't overflow before
	 * widening to long.
	 */
	private static final long		COUNTDOWN_UPDATE_MAX	= 5 * 24 * 60 * 60 * 1000;
	
	/**
	 * Never checked: first alarm in five days, and now is stamped. Last check over five days ago,
	 * for example six days: the alarm is replaced to fire in 20 s. Otherwise nothing happens. The
	 * stale branch doesn't restamp, so each call reschedules until saveUpdateResponse records a
	 * new check. Synchronized on the class so concurrent callers can't both see a zero stamp.
	 */
	public static synchronized void scheduleUpdateCheck(Context context) {
		
		try {
			final Context ctx = context.getApplicationContext();
			final long now = System.currentTimeMillis();
			
			final SharedPreferences prefs = ctx.getSharedPreferences("com.zendezo.slideit.updates",
					Context.MODE_PRIVATE);
			long lastCheck = prefs.getLong("lastupdatecheck",0);
			
			if (lastCheck == 0) {
				final long checkTime = now + COUNTDOWN_UPDATE_MAX;
				setUpdateAlarm(ctx,checkTime,COUNTDOWN_UPDATE_MAX);
				
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("lastupdatecheck",now);
				editor.commit();
			}
			else if ((now - lastCheck) > COUNTDOWN_UPDATE_MAX) {
				cancelUpdateAlarm(ctx);
				final long checkTime = now + 20000; // 20 seconds from now
				setUpdateAlarm(ctx,checkTime,COUNTDOWN_UPDATE_MAX);
			}
		}
		catch (Exception ex) {
		}
	}
	
	private static void setUpdateAlarm(Context context, long checkTime, long repeat) {
		try {
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Action, request code 0 and flags 0 must match cancelUpdateAlarm so its cancel finds
			// this PendingIntent; repeats are always COUNTDOWN_UPDATE_MAX apart.
			Intent intent = new Intent(context,UpdateReceiver.class);
			intent.setAction("com.zendezo.slideit.autoupdate");
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context,0,intent,0);
			
			alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,checkTime,COUNTDOWN_UPDATE_MAX,alarmIntent);
		}
		catch (Exception ex) {
			Log.e("UpdatePreference","Failed setAlarmUpdate " + ex.getMessage());
		}
	}
	
	/**
	 * time is a delay in ms from now. For licenseType above 0 it returns early when versionrgt
	 * already contains both the type name and the current version name, by substring. A
	 * licenseType of 0 or less always schedules, and without the extra.
	 */
	public static void setActivateAlarm(Context context, long time, int licenseType) {
		try {
			if (licenseType > 0) {
				UpdatePreference pref = new UpdatePreference(context);
				String vrights = pref.getVersionRight();

				if (!TextUtils.isEmpty(vrights)) {
					String vrType = LicenseType.licenseTypeName(context,licenseType);

					String vname = SlideITUtil.getVersionName(context);

					if (vrights.contains(vrType) && vrights.contains(vname)) {
						return;
					}
				}
			}
			
			final long now = System.currentTimeMillis() + time;
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context.getApplicationContext(),UpdateReceiver.class);
			intent.setAction("com.zendezo.slideit.activateversion");
			if (licenseType > 0) {
				intent.putExtra("zendezo.slideit.clienttype",licenseType);
			}
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a new licenseType extra
			// is the one delivered.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
					0,intent,PendingIntent.FLAG_CANCEL_CURRENT);
			
			alarmMgr.set(AlarmManager.RTC_WAKEUP,now,alarmIntent);
		}
		catch (Exception ex) {
			Log.e("UpdatePreference","Failed setAlarmActivateFull " + ex.getMessage());
		}
	}
	
	public static void cancelUpdateAlarm(Context context) {
		try {
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context,UpdateReceiver.class);
			intent.setAction("com.zendezo.slideit.autoupdate");
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context,0,intent,0);
			
			alarmMgr.cancel(alarmIntent);
		}
		catch (Exception ex) {
			Log.e("UpdatePreference","Failed cancelAlarmUpdate " + ex.getMessage());
		}
	}
	
	public static void cancelActivateAlarm(Context context) {
		try {
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Same action, application-context component and request code as setActivateAlarm so
			// the PendingIntent matches.
			Intent intent = new Intent(context.getApplicationContext(),UpdateReceiver.class);
			intent.setAction("com.zendezo.slideit.activateversion");
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
					0,intent,0);
			
			alarmMgr.cancel(alarmIntent);
		}
		catch (Exception ex) {
		}
	}
	
	public static boolean isUnknownSourcesAllowed(Context context) {
		boolean ret = false;
		try {
			// Default 1 treats a missing setting as allowed; any exception gives false.
			int unknownSources = Settings.Secure.getInt(context.getContentResolver(),
					Settings.Secure.INSTALL_NON_MARKET_APPS,1);
			ret = unknownSources != 0;
		}
		catch (Exception ex) {
			ret = false;
		}
		return ret;
	}
	
	public static DownloadState getDownloadState(Context ctx) {
		DownloadState state = new DownloadState();
		
		// Only the no-network case is marked; other fields keep DownloadState's defaults.
		if (!SlideITUtil.isNetworkAvailable(ctx,true)) {
			state.stateOk = false;
			state.stateInternet = false;
		}
		
		return state;
	}
	
	private String getVersionRight() {
		String ret = "";
		try {
			ret = prefs.getString("versionrgt","");
		}
		catch (Exception e) {
		}
		return ret;
	}
	
	public final void saveVersionRight(int licenseType) {
		try {
			String vrType = LicenseType.licenseTypeName(context,licenseType);
			String vname = SlideITUtil.getVersionName(context);

			// Type name, underscore, version name; setActivateAlarm searches this string for both
			// parts.
			String vrgt = vrType + "_" + vname;

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("versionrgt",vrgt);
			editor.commit();
		}
		catch (Exception ex) {
		}
	}
	
	public final void saveUpdateResponse(UpdateInfo updateInfo) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("updateresponse",updateInfo.getResponse());
			editor.putString("downloadurl",updateInfo.getDownloadUrl());
			editor.putString("filemd5sum",updateInfo.getFileMd5());
			editor.putString("updatemessage",updateInfo.getUpdateMessage());
			editor.putString("versionname",updateInfo.getVersionName());
			editor.putString("updatepriority",updateInfo.getUpdatePriority());
			final long now = System.currentTimeMillis();
			// Stamps the time that scheduleUpdateCheck compares against the five-day limit.
			editor.putLong("lastupdatecheck",now);
			editor.commit();
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Loads the stored response of the last update check.
	 * 
	 * @return stored update response
	 */
	public final UpdateInfo loadUpdateResponse() {

		// With nothing saved: response "0", priority "1", the rest null.
		final String resp = prefs.getString("updateresponse","0");
		final String downUrl = prefs.getString("downloadurl",null);
		final String md5Sum = prefs.getString("filemd5sum",null);
		final String updateMsg = prefs.getString("updatemessage",null);
		final String versionName = prefs.getString("versionname",null);
		final String updatePriority = prefs.getString("updatepriority","1");

		return new UpdateInfo(resp,downUrl,md5Sum,updateMsg,versionName,updatePriority);
	}
	
	public final void saveBaseUrl(String baseUrl) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("baseurl",baseUrl);
			editor.commit();
		}
		catch (Exception ex) {
		}
	}
	
	public final String getBaseUrl() {
		String ret = "";
		try {
			ret = prefs.getString("baseurl","");
		}
		catch (Exception e) {
		}
		return ret;
	}
	
	public final String getTutorialFeatures() {
		String ret = "";
		try {
			ret = prefs.getString("tutorialfeatures","");
		}
		catch (Exception e) {
		}
		return ret;
	}

	public final void saveTutorialFeatures() {
		try {
			String vname = SlideITUtil.getVersionName(context);

			SharedPreferences.Editor editor = prefs.edit();
			// Stores the current version name, the value getTutorialFeatures returns.
			editor.putString("tutorialfeatures",vname);
			editor.commit();
		}
		catch (Exception ex) {
		}
	}
	
	public final void saveDownloadPath(String fn) {
		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("downloadpath",fn);
			editor.commit();
		}
		catch (Exception ex) {
		}
	}

	/**
	 * fromPref returns the stored path, empty if none, without checking storage. Otherwise mounted
	 * external storage gets a SlideIT folder, created if missing, with stateLicense true and
	 * cancelled false; if not mounted or that fails, the app files directory is used with
	 * stateLicense false and cancelled true.
	 */
	public final DownloadState getAppUpdatePath(boolean fromPref) {
		DownloadState ret = new DownloadState();

		if (fromPref) {
			ret.filePath = prefs.getString("downloadpath","");
			ret.fileName = "SlideIT.apk";
		}
		else {
			try {
				if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
					String fn = Environment.getExternalStorageDirectory().getPath() + "/" + "SlideIT";

					File file = new File(fn);
					if (!file.exists()) {
						file.mkdir();
					}

					ret.stateLicense = true;
					ret.cancelled = false;
					ret.filePath = fn + "/SlideIT.apk";
					ret.fileName = "SlideIT.apk";

					return ret;
				}
			}
			catch (Exception ex) {
				Log.e("ServiceUpdate","Failed getAppUpdatePath " + ex.getMessage());
			}

			try {
				String fn = context.getFilesDir().getPath() + "/" + "SlideIT.apk";
				ret.stateLicense = false;
				ret.cancelled = true;
				ret.filePath = fn;
				ret.fileName = "SlideIT.apk";
			}
			catch (Exception ex) {
			}
		}

		return ret;
	}
	
	public static boolean verifyFileMd5(String filePath, String toMD5Sum) {
		boolean ret = false;
		
		InputStream is = null;
		try {
			is = new FileInputStream(filePath);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = new byte[1024];
			int byteCount;

			// Reads 1024-byte chunks until read returns -1.
			while ((byteCount = is.read(bytes)) > 0) {
				digest.update(bytes,0,byteCount);
			}

			byte[] digestBytes = digest.digest();
			BigInteger sigmd5sum = new BigInteger(1,digestBytes);

			// Compare as numbers so that sums with or without leading zeros match
			String expected = toMD5Sum == null ? "" : toMD5Sum.trim();
			// A null or blank expected sum gives false; a non-hex one throws
			// NumberFormatException, caught as false, as is a missing file.
			if (expected.length() > 0) {
				ret = sigmd5sum.equals(new BigInteger(expected,16));
			}
			else {
				ret = false;
			}
		}
		catch (NoSuchAlgorithmException e) {
			ret = false;
		}
		catch (Exception ex) {
			ret = false;
		}
		finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				}
				catch (Exception ex) {
				}
			}
		}
		return ret;
	}
	
	/**
	 * Shows nothing for a null state or when stateOk is true. The view gets the state only if it
	 * is a ViewAlertDownload; the dialog's sole button, Cancel, just closes it.
	 */
	public static void showDownloadAlert(Context ctx, DownloadState downState) {
		if (downState != null && downState.stateOk == false) {
			try {
				LayoutInflater factory = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = factory.inflate(R.layout.dialog_alert_download,null);
				
				if ( view != null ) {
					if ( view instanceof ViewAlertDownload) {
						((ViewAlertDownload)view).setContState(downState);
					}
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(R.string.textalert_download_title);
			  builder.setIcon(android.R.drawable.ic_dialog_alert);
			  builder.setView(view);
			  builder.setCancelable(true);
			  builder.setNegativeButton(R.string.alert_button_cancel,null);
			  AlertDialog dialog = builder.create();
				dialog.show();
		  }
			catch ( Exception ex ) {
				Log.e("UpdatePreference","Failed showAlertDownload " + ex.getMessage());
			}
		}
	}
}
