/*
 * Pairs a theme pack installer with an id and an install state that starts at 0.
 */
package com.zendezo.slideit.theme;

public final class ThemeInstallInfo {

	private ThemePackInstall installer;

	public int state;
	public int id;
	public ThemeInstallInfo(ThemePackInstall installer, int id) {
		this.installer = installer;
		state = 0;
		this.id = id;
	}

}
