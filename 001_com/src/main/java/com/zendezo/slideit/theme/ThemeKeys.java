package com.zendezo.slideit.theme;

import com.zendezo.slideit.R;

import java.util.HashMap;

/**
 * The key images a theme can hold, by drawable id 1 to 52: the file name in the theme's drawable
 * folder and the built-in drawable used when the theme has none.
 */
public final class ThemeKeys {

	private static final String[] FILE_NAMES = {
		"kbd_board",
		"key_right",
		"key_left",
		"key_middle",
		"key_pressed_right",
		"key_pressed_left",
		"key_pressed_middle",
		"bar_top",
		"ic_menu",
		"ic_dismiss",
		"ic_arrow_alt",
		"ic_arrow",
		"ic_add",
		"ic_added",
		"ic_close",
		"bar_top",
		"ic_menu",
		"ic_dismiss",
		"ic_arrow_alt",
		"ic_arrow",
		"ic_add",
		"ic_added",
		"ic_close",
		"button_right",
		"button_left",
		"button_middle",
		"ic_space",
		"ic_enter",
		"ic_done",
		"ic_search",
		"ic_kbd_mode",
		"ic_language",
		"ic_delete",
		"ic_shift",
		"ic_shift_off",
		"ic_shift_on",
		"badge_on",
		"badge_off",
		"bar_bottom",
		"command_right",
		"command_left",
		"command_middle",
		"ic_arrow",
		"ic_arrow_alt",
		"ic_pin",
		"ic_pinned",
		"ic_up",
		"ic_down",
		"ic_left",
		"ic_right",
		"ic_commit",
		"ic_commit",
	};

	private static final int[] RESOURCE_IDS = {
		R.drawable.kbd_board,
		R.drawable.key_right,
		R.drawable.key_left,
		R.drawable.key_middle,
		R.drawable.key_pressed_right,
		R.drawable.key_pressed_left,
		R.drawable.key_pressed_middle,
		R.drawable.bar_top,
		R.drawable.ic_menu,
		R.drawable.ic_dismiss,
		R.drawable.ic_arrow_alt,
		R.drawable.ic_arrow,
		R.drawable.ic_add,
		R.drawable.ic_added,
		R.drawable.ic_close,
		R.drawable.bar_top,
		R.drawable.ic_menu,
		R.drawable.ic_dismiss,
		R.drawable.ic_arrow_alt,
		R.drawable.ic_arrow,
		R.drawable.ic_add,
		R.drawable.ic_added,
		R.drawable.ic_close,
		R.drawable.button_right,
		R.drawable.button_left,
		R.drawable.button_middle,
		R.drawable.ic_space,
		R.drawable.ic_enter,
		R.drawable.ic_done,
		R.drawable.ic_search,
		R.drawable.ic_kbd_mode,
		R.drawable.ic_language,
		R.drawable.ic_delete,
		R.drawable.ic_shift,
		R.drawable.ic_shift_off,
		R.drawable.ic_shift_on,
		R.drawable.badge_on,
		R.drawable.badge_off,
		R.drawable.bar_bottom,
		R.drawable.command_right,
		R.drawable.command_left,
		R.drawable.command_middle,
		R.drawable.ic_arrow,
		R.drawable.ic_arrow_alt,
		R.drawable.ic_pin,
		R.drawable.ic_pinned,
		R.drawable.ic_up,
		R.drawable.ic_down,
		R.drawable.ic_left,
		R.drawable.ic_right,
		R.drawable.ic_commit,
		R.drawable.ic_commit,
	};

	/**
	 * A new map on each call, from Integer id to KeyDrawable.
	 */
	public static HashMap createKeyMap() {
		HashMap map = new HashMap(64);
		for (int i = 0; i < FILE_NAMES.length; i++) {
			map.put(i + 1, new KeyDrawable(FILE_NAMES[i], RESOURCE_IDS[i]));
		}
		return map;
	}
}
