/*
 * Checks that PreferenceManager, once initialised with a context and an AndroidLogger, stores
 * values in the app's default shared preferences and returns an empty string for unknown keys. It
 * also checks that the logger writes at INFO level under AndroidLogger.TAG.
 */
package com.zendezo.slideit.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

	@Test
	public void keepsValueInDefaultPreferencesAndLogsUnderTag() {
		Context ctx = RuntimeEnvironment.getApplication();
		AndroidLogger logger = new AndroidLogger(ctx);
		// initialize must come before saveValue and getString, which use the context given here.
		PreferenceManager.initialize(ctx, logger);
		PreferenceManager.saveValue("model", "fr-2");

		assertEquals("fr-2", PreferenceManager.getString("model"));
		assertEquals("", PreferenceManager.getString("absent"));
		// Read straight from Android's default preferences to show that this is where the value is
		// stored.
		assertEquals("fr-2", android.preference.PreferenceManager
				.getDefaultSharedPreferences(ctx).getString("model", null));

		logger.info("loaded");
		ShadowLog.LogItem item = ShadowLog.getLogsForTag(AndroidLogger.TAG).get(0);
		assertEquals(Log.INFO, item.type);
		// Only the ending is checked; whatever the logger puts before "||" is not pinned down.
		assertTrue(item.msg.endsWith("||loaded"));
	}
}
