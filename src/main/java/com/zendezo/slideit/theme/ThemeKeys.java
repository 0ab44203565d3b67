/*
 * Maps key-image ids to KeyDrawables built from a fixed list of names. Each name is resolved to a
 * built-in drawable id by reflection. An id is the array position plus one, so the order of
 * FILE_NAMES is the id scheme.
 */
package com.zendezo.slideit.theme;

import com.zendezo.slideit.R;

import java.util.HashMap;

/**
 * The key images a theme can hold, by drawable id 1 to 52: the file name in the theme's drawable
 * folder, which also names the built-in drawable used when the theme has none.
 */
public final class ThemeKeys {

	/**
	 * Position i holds the name for id i + 1, so reordering or inserting shifts every later id.
	 * Names may repeat, which gives several ids the same image.
	 */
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
		"ic_mic",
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

	/**
	 * A new map on each call, from Integer id to KeyDrawable.
	 */
	public static HashMap createKeyMap() {
		HashMap map = new HashMap(64);
		for (int i = 0; i < FILE_NAMES.length; i++) {
			try {
				// Finds the field named after the file on R.drawable by reflection and reads its
				// int. A name with no such field throws, so every name must also exist as a
				// built-in drawable.
				map.put(i + 1, new KeyDrawable(FILE_NAMES[i], R.drawable.class.getField(FILE_NAMES[i]).getInt(null)));
			} catch (ReflectiveOperationException e) {
				// Wraps the failure in an unchecked exception, so a missing name fails the whole
				// map instead of leaving a gap in the ids.
				throw new IllegalStateException(e);
			}
		}
		return map;
	}
}
