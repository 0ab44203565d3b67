package com.zendezo.slideit.theme;

/**
 * The installer that a ThemeInstallInfo tracks. No member of it is called.
 */
public final class ThemePackInstall {
}
