/*
 * Reacts to package install and removal broadcasts by starting language-pack work. A fresh install
 * or a full removal of a package whose data string contains the language prefix starts the
 * LanguagePackInstall service under a shared partial wake lock. A replacing install of such a pack
 * opens a popup activity instead. Any other added package that isn't this app queues a components
 * check through ServiceUpdate. startServiceWithWakeLock creates and acquires the single static
 * lock, and stopServiceAndRelease releases it and clears the field.
 */
package com.zendezo.slideit;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.rest.ServiceUpdate;

public class PackLangIntentReceiver extends BroadcastReceiver {

/**
 * Shared by every receiver call and guarded by lock; null until the first start and again after
 * each release.
 */
private static PowerManager.WakeLock wakeLock;
private static final Object lock = new Object();

public static void stopServiceAndRelease(Service service) {
	synchronized (lock) {
		try {
			if (service != null) {
				service.stopSelf();
			}
			if (wakeLock != null) {
				wakeLock.release();
			}
		} catch (Exception e) {
			//just in case
		} finally {
			// Clearing in finally means even a failed release leaves the field null, so the next
			// start builds a new lock.
			wakeLock = null;
		}
	}
}

public static void startServiceWithWakeLock(Context context, Intent intent) {
	try {
		synchronized (lock) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LanguagePackInstall");
				// Without reference counting, repeated starts don't stack holds, so one release
				// frees the lock however many acquires came before.
				wakeLock.setReferenceCounted(false);
			}
			// 1000 * 60 * 15 = 900000 ms, so the lock drops by itself after 15 minutes if nothing
			// releases it.
			wakeLock.acquire(1000 * 60 * 15); //15 min max
			context.startService(intent);
		}
	} catch (Exception e) {
		//just in case
	}
}

@Override
public void onReceive(final Context context, Intent intent) {
	try {

		String strAction = intent.getAction();
		if (!TextUtils.isEmpty(strAction) && strAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
			//install
			String strData = intent.getDataString();
			if (!TextUtils.isEmpty(strData) && strData.contains("com.zendezo.language")) {
				// A missing EXTRA_REPLACING extra counts as a fresh install.
				boolean isReplacing = intent.hasExtra(Intent.EXTRA_REPLACING) ? intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) : false;
				if (isReplacing) {
					Resources res = context.getResources();
					Intent startIntent = new Intent(context, ActivityPopupAlert.class);
					startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startIntent.putExtra("com.zendezo.slideit.popupview", R.layout.view_replacelangpack);
					startIntent.putExtra("com.zendezo.slideit.popuptitle", res.getString(R.string.alert_replacelang_title));
					startIntent.putExtra("com.zendezo.slideit.popupmsg", res.getString(R.string.alert_replacelang_msg));
					// Hands the package data string to the popup.
					startIntent.putExtra("com.zendezo.slideit.popupextraparam", strData);
					// A receiver has no activity of its own, hence the application context and
					// NEW_TASK.
					context.getApplicationContext().startActivity(startIntent);
				} else {
					final Intent installintent = new Intent(context, LanguagePackInstall.class);
					installintent.putExtra("packagekey", strData);
					installintent.putExtra("language.install.alert", true);
					installintent.putExtra("language.install.replace", false);
					installintent.setAction("actioninstall");
					startServiceWithWakeLock(context, installintent);
				}
			} else if (!TextUtils.isEmpty(strData) && !strData.contains("com.zendezo.slideit")) {
				try {
					Intent updateIntent = new Intent(context, ServiceUpdate.class);
					updateIntent.setAction("zendezo.slideit.checkcomponents");
					ServiceUpdate.startService(context, updateIntent, 55000L);
				} catch (Exception e) {
					//just in case
				}
			}
		} else if (!TextUtils.isEmpty(strAction) && strAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String strData = intent.getDataString();
			if (!TextUtils.isEmpty(strData) && strData.contains("com.zendezo.language")) {
				// A missing extra counts as a full removal, so only the remove broadcast that
				// belongs to an update is ignored.
				boolean isRemoval = intent.hasExtra(Intent.EXTRA_REPLACING) ? !intent.getBooleanExtra(Intent.EXTRA_REPLACING, true) : true;
				if (isRemoval) {
					Intent uninstallintent = new Intent(context, LanguagePackInstall.class);
					uninstallintent.putExtra("packagekey", strData);
					uninstallintent.setAction("uninstalllanguage");
					startServiceWithWakeLock(context, uninstallintent);
				}
			}
		}

	} catch (Exception e) {
		//just in case
	}
}
}
