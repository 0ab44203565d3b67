/*
 * Holds a key image's file name and fallback resource id, fixed at construction. It also has a
 * slot where a caller stores the drawable once loaded, so later lookups can reuse it.
 */
package com.zendezo.slideit.theme;

import android.graphics.drawable.Drawable;

/**
 * One key image: its file name in a theme's drawable folder (without ".png"), the built-in
 * drawable used when the theme has none, and the drawable once loaded.
 */
public final class KeyDrawable {

	private final String fileName;
	private final int resourceId;
	private Drawable cachedDrawable;

	public KeyDrawable(String fileName, int resourceId) {
		this.fileName = fileName;
		this.resourceId = resourceId;
	}

	/**
	 * Every instance reports itself cacheable.
	 */
	public boolean isCacheable() {
		return true;
	}

	public Drawable getCachedDrawable() {
		return cachedDrawable;
	}

	public void setCachedDrawable(Drawable drawable) {
		cachedDrawable = drawable;
	}

	public String getFileName() {
		return fileName;
	}

	public int getResourceId() {
		return resourceId;
	}
}
