/*
 * Overrides how a list choice is saved and read back, so the stored value has the numeric type the
 * loader reads with getInt or getFloat rather than a string.
 */
package com.zendezo.slideit;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list setting stored as a number, as AppPreferences reads it: a choice written with a decimal
 * point ("0.8") is stored as a float, any other ("550") as an int.
 */
public final class NumberListPreference extends ListPreference {

	public NumberListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		// Returning false reports that nothing was stored.
		if (value == null)
			return false;
		if (value.contains("."))
			return persistFloat(Float.parseFloat(value));
		// A choice that is not a number throws NumberFormatException here.
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultValue) {
		// Reads the raw value whatever its type and turns it into text, so the list can match it
		// to an entry value: int 550 gives "550", float 0.8f gives "0.8".
		Object value = getSharedPreferences().getAll().get(getKey());
		return value != null ? value.toString() : defaultValue;
	}
}
