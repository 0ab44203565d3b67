/*
 * Describes one theme offered for selection: its display name, description, the path of its
 * properties file and its source mode. ThemeManager creates items from parsed info, then sets the
 * path and mode. toString shows the name, path and mode but not the description.
 */
package com.zendezo.slideit.theme;

public final class ThemeItem {

	private String displayName = "";
	private String description = "";
	private String propFilePath = "";
	/**
	 * Stays 0 until setMode; ThemeManager sets 1 to 4.
	 */
	private int mode = 0;

	public ThemeItem(String _displayName, String _description, String _propFilePath) {
		displayName = _displayName;
		description = _description;
		propFilePath = _propFilePath;
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final void setPropFilePath(String propFilePath) {
		this.propFilePath = propFilePath;
	}

	public final String getDescription() {
		return description;
	}

	public final String getPropFilePath() {
		return propFilePath;
	}

	@Override
	public final String toString() {
		StringBuilder buff = new StringBuilder();
		buff.append("[ ")
		    .append("mDisplayName").append("= ").append(displayName)
			.append(" mThemePropFilePath").append("=").append(propFilePath)
			.append(" mThemeMode").append("=").append(mode)
			.append(" ]");
		return buff.toString();
	}

}
