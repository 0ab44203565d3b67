/*
 * Lists installed packages whose name contains "zendezo", skipping this app, and collects the
 * language packs among them into a static list. init must run before isLanguagePackInstalled or
 * getVersion can report any pack; until then both answer false or "". A language code maps to the
 * package ZENDEZO_LANG + "." + code, with "iw" mapped to the ".he" package. Pack entries are
 * identified by package name only.
 */
package com.zendezo.slideit.setup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class to find all other installed packages whose name contains "zendezo",
 * keeping track of the installed language packs.
 * 
 */
public class PackageFinder {
	private static final String ZENDEZO = "zendezo";
	private static final String AITYPE_LANG = "com.aitype.android.lang";
	private static final String ZENDEZO_LANG = "com.zendezo.slideit.aitypeaddon";
	
	/**
	 * apps is replaced on each init. languagePacks only grows: each pack is added once and never
	 * removed.
	 */
	private static ArrayList<PInfo> apps;
	private static ArrayList<PInfo> languagePacks = new ArrayList<PInfo>();

	public static void init(Context ctx) {
		final String selfPackageName = ctx.getPackageName();
		apps = getInstalledApps(ctx, selfPackageName);
	}

	private static ArrayList<PInfo> getInstalledApps(Context ctx, String selfPackageName) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		// Flags 0 return basic package info; label and icon are loaded per match below.
		final List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			final PackageInfo packageInfo = packs.get(i);
			// Matches any package whose name contains "zendezo", except this app itself.
			if (packageInfo.packageName.contains(ZENDEZO) && !packageInfo.packageName.equals(selfPackageName)) {
				final PInfo newInfo = new PInfo();
				newInfo.appName = packageInfo.applicationInfo.loadLabel(ctx.getPackageManager()).toString();
				newInfo.packageName = packageInfo.packageName;
				newInfo.versionName = packageInfo.versionName;
				newInfo.versionCode = packageInfo.versionCode;
				newInfo.icon = packageInfo.applicationInfo.loadIcon(ctx.getPackageManager());
				res.add(newInfo);

				// Only packages under ZENDEZO_LANG count as language packs.
				if (newInfo.packageName.startsWith(ZENDEZO_LANG) && !languagePacks.contains(newInfo)) {
					languagePacks.add(newInfo);
				}
			}
		}
		return res;
	}

	public static boolean isLanguagePackInstalled(final String language) {
		// An empty list means init has not found any pack yet.
		if (languagePacks.size() == 0)
			return false;

		// Only "iw" is compared ignoring case; any other code must match the package suffix
		// exactly, case included.
		if (language.equalsIgnoreCase("iw")) {
			for (final PInfo aitypePackage : languagePacks) {
				if (aitypePackage.packageName.equals(ZENDEZO_LANG + ".he")) {
					return true;
				}
			}
			return false;
		} else {
			for (final PInfo aitypePackage : languagePacks) {
				if (aitypePackage.packageName.equals(ZENDEZO_LANG + "." + language)) {
					return true;
				}
			}
			return false;
		}
	}

	public static String getVersion(final String language) {
		// Any code starting with "en", such as "en" or "en_US", returns "" without searching,
		// because English has no pack entry here.
		if (language.startsWith("en")) {
			return "";
		}

		if (languagePacks.size() == 0)
			return "";

		if (language.equalsIgnoreCase("iw")) {
			for (final PInfo aitypePackage : languagePacks) {
				if (aitypePackage.packageName.equals(ZENDEZO_LANG + ".he")) {
					return aitypePackage.versionName;
				}
			}
			return "";
		} else {

			for (final PInfo aitypePackage : languagePacks) {
				if (aitypePackage.packageName.equals(ZENDEZO_LANG + "." + language)) {
					return aitypePackage.versionName;
				}
			}
			return "";
		}
	}

	public static class PInfo {
		public String appName = "";
		public String packageName = "";
		public String versionName = "";
		public int versionCode = 0;
		public Drawable icon;

		public void prettyPrint() {
		}

		@Override
		public boolean equals(Object o) {
			// Equality and hashCode use only packageName, so two scans of the same package compare
			// equal even if label, version or icon differ.
			return o instanceof PInfo && packageName.equals(((PInfo) o).packageName);
		}

		@Override
		public int hashCode() {
			return packageName.hashCode();
		}
	}

}
