/*
 * Exercises language-pack handling under Robolectric. Each pack is written as a zip with one asset
 * and registered as an installed package. A package broadcast to the manifest receiver, or a
 * direct intent, then starts the install service, which the helpers run until it stops itself and
 * drops its wake lock. The checks read the dictionary file the service writes in the app's
 * databases folder, the popups and services it starts, and the settings.
 */
package com.zendezo.slideit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;

import com.zendezo.slideit.access.ActivityPopupAlert;
import com.zendezo.slideit.rest.UpdateRun;
import com.zendezo.slideit.shortcut.Keyboard;
import com.zendezo.slideit.text.SlideITUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Language packs as Android installs them: an APK with the dictionary as an asset. */
@RunWith(RobolectricTestRunner.class)
public class LanguagePackTest {
	/**
	 * Second arguments to kb.key for the space key and the add-word key.
	 */
	private static final int SPACE = 4, ADD_WORD = 6;
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void forgetSettings() {
		// Drops the shared preferences instance and clears flag 2, so no test sees another test's
		// settings or the flag a replace sets.
		AppPreferences.clearInstance();
		SlideITIME.resetFlag(2);
	}

	/** Installs a pack from an APK file of its own, as Android gives a replaced package a new path. */
	private void installPack(String language, String words) throws Exception {
		// Uses a fresh temp name per call, so a second install of a language does not overwrite
		// the file the first install points at.
		File apk = File.createTempFile(language, ".apk", app.getCacheDir());
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// The asset is <language>_ver2.mp3; the checks below expect its bytes to come back
			// from <language>_ver2.dat.
			zip.putNextEntry(new ZipEntry("assets/" + language + "_ver2.mp3"));
			// Written as ASCII, to match the ASCII decode in dictionary().
			zip.write(words.getBytes("US-ASCII"));
		}
		PackageInfo info = new PackageInfo();
		info.packageName = "com.zendezo.language." + language;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Both source paths point at the zip, so the package's assets are opened from it.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		// Android tells the app's process that the package changed, which drops its copy of the old one.
		Field loaded = ActivityThread.class.getDeclaredField("mResourcePackages");
		loaded.setAccessible(true);
		((Map<?, ?>) loaded.get(ActivityThread.currentActivityThread())).remove(info.packageName);
	}

	/**
	 * The system's broadcast for a package, to the receiver the manifest declares for it (named
	 * explicitly, since Robolectric's manifest receivers drop their data schemes). Returns the
	 * service the receiver started, if any.
	 */
	private Intent broadcast(String action, String packageName, boolean replacing) {
		// The package: URI carries the name the receiver reads; EXTRA_REPLACING says whether an
		// update is under way.
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		intent.putExtra(Intent.EXTRA_REPLACING, replacing);
		// Takes the first matching receiver; with none, get(0) throws and the test fails.
		ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo;
		app.sendBroadcast(intent.setClassName(receiver.packageName, receiver.name));
		// Drains the main looper so the receiver has run before the started services are read;
		// null means it started none.
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedService();
	}

	/** Runs LanguagePackInstall on the intent until it has stopped and released its wake lock. */
	private void run(Intent intent) throws Exception {
		// Fails unless the intent targets the install service.
		assertEquals(LanguagePackInstall.class.getName(), intent.getComponent().getClassName());
		LanguagePackInstall service = Robolectric.buildService(LanguagePackInstall.class, intent).create()
				.startCommand(0, 1).get();
		// The service's work completes while this thread waits, so it polls up to 200 times, 50 ms
		// apart (10 seconds). It loops while the service has not stopped or the latest wake lock
		// is still held.
		for (int i = 0; i < 200 && (!shadowOf(service).isStoppedBySelf() || held()); i++)
			Thread.sleep(50);
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(held());
		// Runs whatever the service posted to the main thread before the test reads its effects.
		ShadowLooper.idleMainLooper();
	}

	private static boolean held() {
		// Only the most recently created wake lock is checked.
		return ShadowPowerManager.getLatestWakeLock() != null && ShadowPowerManager.getLatestWakeLock().isHeld();
	}

	private String dictionary(String language) throws Exception {
		File file = new File(app.getDir("databases", Context.MODE_PRIVATE), language + "_ver2.dat");
		// null when no file exists, which the removal checks rely on.
		return file.exists() ? new String(Files.readAllBytes(file.toPath()), "US-ASCII") : null;
	}

	@Test
	public void installedPacksGiveTheirLanguagesAndTellTheUser() throws Exception {
		String[] languages = { "heb", "arb" };
		for (String language : languages) {
			// Each pack holds one line named after its language, so the two copies can be told
			// apart.
			installPack(language, language + "-words\n");
			run(broadcast(Intent.ACTION_PACKAGE_ADDED, "com.zendezo.language." + language, false));
			assertEquals(language + "-words\n", dictionary(language));
			// The language's index must now be among the installed dictionaries.
			assertTrue(SlideITUtil.listDatabaseFiles(app).contains(SlideITUtil.indexOfLanguage(language)));
			// Each install opens a popup activity whose title extra is the install-language title.
			Intent popup = shadowOf(app).getNextStartedActivity();
			assertEquals(app.getString(R.string.alert_installlang_title), popup.getStringExtra("com.zendezo.slideit.popuptitle"));
		}
	}

	@Test
	public void packOverAnOlderOneAsksThenReplaces() throws Exception {
		// heb is set as the second language, so the pack being replaced is one in use.
		AppPreferences.getInstance(app).languageSecond = "heb";
		installPack("heb", "old\n");
		run(broadcast(Intent.ACTION_PACKAGE_ADDED, "com.zendezo.language.heb", false));
		shadowOf(app).getNextStartedActivity();
		installPack("heb", "new\n");
		// A replacing ADDED starts no service, and the old dictionary stays until the user agrees
		// in the popup.
		assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED, "com.zendezo.language.heb", true));
		assertEquals("old\n", dictionary("heb"));

		Intent started = shadowOf(app).getNextStartedActivity();
		// The popup opens with the replace-pack layout.
		assertEquals(R.layout.view_replacelangpack, started.getIntExtra("com.zendezo.slideit.popupview", 0));
		ActivityPopupAlert popup = Robolectric.buildActivity(ActivityPopupAlert.class, started).setup().get();
		// Pressing OK starts the install service, which writes the new dictionary and sets flag 2.
		popup.findViewById(R.id.popup_ok).performClick();
		run(shadowOf(app).getNextStartedService());
		assertEquals("new\n", dictionary("heb"));
		assertTrue(SlideITIME.hasFlag(2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void packReplacingTheDictionaryInUseIsTheOneTheKeyboardSlidesAndSavesAtItsNextStart() throws Exception {
		// The keyboard is created first, so eng is in use when the pack arrives. Its started
		// services are cleared so that broadcast returns only the receiver's.
		Keyboard kb = new Keyboard(EditorInfo.IME_ACTION_NONE);
		shadowOf(app).clearStartedServices();
		installPack("eng", "zebra\nquiz\n");
		run(broadcast(Intent.ACTION_PACKAGE_ADDED, "com.zendezo.language.eng", false));
		// Clears the install popup, so the next activity checked is the one kb.start opens.
		shadowOf(app).clearNextStartedActivities();
		// Ending input and starting again is when the keyboard picks up the new dictionary.
		kb.ime.onFinishInputView(false);
		kb.start();
		assertEquals(PopupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		kb.slide("zebra");
		kb.slide("two");
		// After sliding zebra and then two, the field must hold zebra alone.
		assertEquals("zebra", kb.text());
		kb.tap(kb.key(0, SPACE));
		kb.type("gecko");
		// gecko is typed and added with the add-word key. Ending input saves it, and
		// Keyboard.idle(0) lets the save finish before the file is read, which must end with gecko
		// after the pack's two words.
		kb.tap(kb.key(0, ADD_WORD));
		kb.ime.onFinishInputView(false);
		Keyboard.idle(0);
		assertEquals("zebra\nquiz\ngecko\n", dictionary("eng"));
	}

	@Test
	public void removedPackRemovesDictionaryAndSettingFallsBack() throws Exception {
		// arb is made the first language, so its removal must change the setting.
		AppPreferences.getInstance(app).languageFirst = "arb";
		installPack("arb", "words\n");
		run(broadcast(Intent.ACTION_PACKAGE_ADDED, "com.zendezo.language.arb", false));
		// A REMOVED with replacing true is part of an update: no service starts and the dictionary
		// stays.
		assertNull(broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.zendezo.language.arb", true));
		assertEquals("words\n", dictionary("arb"));

		// A real removal deletes the dictionary, sets the first language back to eng and leaves an
		// eng dictionary in place.
		run(broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.zendezo.language.arb", false));
		assertNull(dictionary("arb"));
		assertEquals("eng", AppPreferences.getInstance(app).languageFirst);
		assertTrue(dictionary("eng") != null);
	}

	@Test
	public void checkInstallsMissingDictionariesAndDownloadOpensStorePage() throws Exception {
		installPack("heb", "heb-words\n");
		installPack("per", "per-words\n");
		// The check action installs dictionaries for packs that are already installed, with no
		// popup.
		run(new Intent(app, LanguagePackInstall.class).setAction("checkinstalllanguage"));
		assertEquals("heb-words\n", dictionary("heb"));
		assertEquals("per-words\n", dictionary("per"));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Download with a language-pack name opens that pack's store page; with any other package
		// name no activity starts.
		run(new Intent(app, LanguagePackInstall.class).setAction("downloadlanguage")
				.putExtra("packagekey", "com.zendezo.language.arb"));
		assertEquals(Uri.parse("market://details?id=com.zendezo.language.arb"), shadowOf(app).getNextStartedActivity().getData());
		run(new Intent(app, LanguagePackInstall.class).setAction("downloadlanguage")
				.putExtra("packagekey", "com.example.notes"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void otherAppInstalledRunsServiceUpdatesComponentCheckAndInstallsNoLanguage() throws Exception {
		// Registers an app that answers smsto: intents, so there is an SMS app to find.
		ResolveInfo sms = new ResolveInfo();
		sms.activityInfo = new ActivityInfo();
		sms.activityInfo.packageName = "org.example.sms";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse("smsto://")), sms);

		// An ADDED broadcast for a package that is not a language pack starts no service at once,
		// only an alarm.
		assertNull(broadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.sms", false));
		// The alarm is due 50 to 55 seconds from now. Firing it and running the service it starts
		// records the SMS app's package.
		long delay = UpdateRun.fireNextAlarm().triggerAtTime - System.currentTimeMillis();
		assertTrue(delay > 50000 && delay <= 55000);
		UpdateRun.runStartedService();

		assertEquals("org.example.sms", app.getSharedPreferences("prefslideit", 0).getString("smsappinstalled", ""));
		// No dictionary is installed for a package that is not a language pack.
		assertEquals(0, SlideITUtil.listDatabaseFiles(app).size());
	}
}
