package com.zendezo.slideit.setup;

import android.content.Context;
import android.content.SharedPreferences;

import com.aitype.api.ClientLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * An OS compatible way to save preferences. Reflection is used to query
 * the existence of the editor's apply method.
 * 
 */
public class PreferenceManager {
    public static final String SHARED_PREFERENCE_FILE_SUFFIX = "_preferences";
    /**
     * Caching of the SharedPreferences
     */
    private static SharedPreferences sSharedPreferences = null;
    
    /**
     * A reference to the apply method that will be used by {@link #apply(SharedPreferences.Editor)}. It will be null if
     * there is no apply method in the given API.
     */
    private static final Method sApplyMethod = findApplyMethod();

    /**
     * Opens and caches the {@link SharedPreferences} instance, if not done yet.
     * 
     * @param context
     */
    public static void initialize(Context context, ClientLogger logger) {
      // Only the first context is used; later calls keep the cached instance.
      if (sSharedPreferences == null) {
        // Opens "<package name>_preferences", the same file Android uses for an app's default
        // shared preferences.
        sSharedPreferences = context.getSharedPreferences(
            context.getPackageName() + SHARED_PREFERENCE_FILE_SUFFIX,
			Context.MODE_PRIVATE);
      }
    }
    
    /**
     * Returns an apply method if one exists, null otherwise.
     */
    private static Method findApplyMethod() {
        try {
            // Editor.apply() exists only from API level 9. On older platforms getMethod throws,
            // and the null result selects commit().
            return SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
            // fall through
        }
        return null;
    }

    /**
     * Applies the {@link SharedPreferences.Editor#apply()} method, if available. Otherwise it
     * fallback to the blocking {@link SharedPreferences.Editor#commit()}.
     */
    public static void apply(SharedPreferences.Editor sharedPreferencesEditor) {
        // If the reflective call fails, the edit still gets written through the synchronous
        // commit().
        if (sApplyMethod != null) {
            try {
                sApplyMethod.invoke(sharedPreferencesEditor);
                return;
            } catch (InvocationTargetException unused) {
                // fall through
            } catch (IllegalAccessException unused) {
                // fall through
            }
        }
        sharedPreferencesEditor.commit();
    }

    /**
     * Requires initialize to have run first, since sSharedPreferences is null until then. A
     * missing key yields "".
     */
    public static String getString(final String key) {
      return sSharedPreferences.getString(key, "");
    }

    public static void saveValue(final String key, final String value) {
      apply(sSharedPreferences.edit().putString(key, value));
    }
}
