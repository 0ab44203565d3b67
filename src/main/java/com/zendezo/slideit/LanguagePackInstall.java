/*
 * Works as a started service. Each start intent becomes a message for LanguagePackInstallHandler
 * on a background HandlerThread, except uninstall, which deletes the dictionary file on the main
 * thread before queuing a stop message. Installing copies the pack's dictionary into the private
 * "databases" directory, flags the keyboard when a dictionary in use was replaced, and can show an
 * alert naming the language.
 */
package com.zendezo.slideit;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;

import com.zendezo.slideit.text.DatabaseFiles;
import com.zendezo.slideit.text.SlideITUtil;

import java.io.File;
import java.util.List;

/**
 * Installs and removes the dictionaries of language packs, packages named
 * "com.zendezo.language.<code>" that hold the dictionary as the asset "<code>_ver2.mp3", as the
 * app holds its own. Work runs on a handler thread through LanguagePackInstallHandler, which stops
 * the service after each message.
 */
public class LanguagePackInstall extends Service {
	/**
	 * Started in onCreate and quit in onDestroy; quitSafely still delivers the messages that are
	 * already due.
	 */
	private HandlerThread thread;
	private LanguagePackInstallHandler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		thread = new HandlerThread("LanguagePackInstall");
		thread.start();
		handler = new LanguagePackInstallHandler(this, thread.getLooper());
	}

	@Override
	public void onDestroy() {
		thread.quitSafely();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent falls to the last branch, which only queues the stop message.
		String action = intent != null ? intent.getAction() : null;
		String key = intent != null ? intent.getStringExtra("packagekey") : null;
		if ("actioninstall".equals(action) && !TextUtils.isEmpty(key)) {
			// Message 1 carries the alert flag in arg1 (1 shows it) and the package URI, e.g.
			// "package:com.zendezo.language.fra", as obj.
			handler.obtainMessage(1, intent.getBooleanExtra("language.install.alert", false) ? 1 : 0, 0, Uri.parse(key)).sendToTarget();
		} else if ("checkinstalllanguage".equals(action)) {
			handler.sendEmptyMessage(2);
		} else if ("downloadlanguage".equals(action)) {
			// The key may be null here; it is passed as obj without a check.
			handler.obtainMessage(3, key).sendToTarget();
		} else {
			if ("uninstalllanguage".equals(action) && !TextUtils.isEmpty(key))
				uninstallLanguagePack(Uri.parse(key));
			// Every other action, including an unknown one, also queues message 4, so the service
			// always stops.
			handler.sendEmptyMessage(4); // only stops the service
		}
		return START_NOT_STICKY;
	}

	/** "com.zendezo.language.fra" gives "fra". */
	private static String languageOf(String packageName) {
		// A name without a dot gives lastIndexOf -1 and returns the whole name.
		return packageName.substring(packageName.lastIndexOf('.') + 1);
	}

	void installLanguagePack(Uri packageURI, boolean showDialog) throws Exception {
		// "package:com.zendezo.language.fra" gives the package name, and then the language "fra".
		String packageName = packageURI.getSchemeSpecificPart();
		String language = languageOf(packageName);
		// Throws NameNotFoundException when the pack is not installed; the exception goes to the
		// caller.
		Context pack = createPackageContext(packageName, 0);
		String destDir = getDir("databases", Context.MODE_PRIVATE).getPath() + "/";
		// Checked before the copy, so it tells whether the copy replaces an existing dictionary.
		boolean replaced = DatabaseFiles.hasLanguageDatabase(this, language);
		// A failed copy stops here, with no flag and no alert.
		if (!SlideITUtil.copyDictionary(pack, destDir, language))
			return;
		AppPreferences pref = AppPreferences.getInstance(this);
		// Bit 2 is set only when a dictionary is replaced for the first or second language;
		// onStartInputView then reloads the engine.
		if (replaced && (language.equals(pref.languageFirst) || language.equals(pref.languageSecond)))
			SlideITIME.notifyChange(2); // the keyboard shows the dictionary update popup
		if (showDialog) {
			String name = LanguageTables.languageNames[SlideITUtil.indexOfLanguage(language)];
			SlideITUtil.showPopupAlert(this, R.layout.viewalert_ecl, getString(R.string.alert_installlang_title),
					getString(R.string.alert_installlang_msg, name));
		}
	}

	private void uninstallLanguagePack(Uri packageURI) {
		File dir = getDir("databases", Context.MODE_PRIVATE);
		// The delete result is ignored, and ensureDefaultLanguages runs either way.
		new File(dir, languageOf(packageURI.getSchemeSpecificPart()) + "_ver2.dat").delete();
		DatabaseFiles.ensureDefaultLanguages(this);
	}

	/** Installs each installed language pack whose dictionary is missing. */
	void checkInstalledLanguage() throws Exception {
		// Lists all installed packages; a name containing the prefix anywhere counts as a pack.
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packs) {
			if (info.packageName.contains("com.zendezo.language")
					&& !DatabaseFiles.hasLanguageDatabase(this, languageOf(info.packageName)))
				installLanguagePack(Uri.parse("package:" + info.packageName), false);
		}
	}

	/** Opens the pack's page in the store app. */
	void downloadLanguagePack(String packageName) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
