/*
 * Checks that PackageFinder.init scans the installed packages and afterwards answers language
 * queries only for the app's add-ons. Packages are registered with Robolectric's package manager
 * before init, since the answers come from that scan.
 */
package com.zendezo.slideit.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PackageFinderTest {

	private static void install(Context ctx, String name, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		// Registers the package so init's scan of the package manager can see it.
		Shadows.shadowOf(ctx.getPackageManager()).installPackage(info);
	}

	@Test
	public void initFindsLanguageAddOnsAndAnswersForThem() {
		Context ctx = RuntimeEnvironment.getApplication();
		install(ctx, "com.zendezo.slideit.aitypeaddon.he", "2.1");
		install(ctx, "com.zendezo.slideit.aitypeaddon.fr", "1.4");
		// Its name lacks the add-on prefix, so it must not count as a language pack.
		install(ctx, "com.zendezo.other", "9");
		PackageFinder.init(ctx);

		// The add-on named with "he" answers to the language code "iw".
		assertTrue(PackageFinder.isLanguagePackInstalled("iw"));
		assertEquals("2.1", PackageFinder.getVersion("iw"));
		assertTrue(PackageFinder.isLanguagePackInstalled("fr"));
		assertEquals("1.4", PackageFinder.getVersion("fr"));
		assertFalse(PackageFinder.isLanguagePackInstalled("de"));
		// An absent add-on gives an empty version, and "en" does too because no add-on for it is
		// installed.
		assertEquals("", PackageFinder.getVersion("de"));
		assertEquals("", PackageFinder.getVersion("en"));
		assertFalse(PackageFinder.isLanguagePackInstalled("other"));
	}
}
