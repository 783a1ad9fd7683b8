/*
 * Links the app's SharedPreferences, stored under the package name, to a
 * LiveWallpaperPreferenceListener. setListener registers the change listener and then replays
 * every stored key, so the new listener gets the current values at once and every later change
 * after that. reportChanged dispatches by value type, passing on only String, Boolean, Float and
 * Integer values.
 */
package com.raldefen.unity.lwp.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldefen.unity.lwp.LiveWallpaperManager;

import java.util.Map;

public enum LiveWallpaperPreferenceManager {
    INSTANCE;

    private LiveWallpaperPreferenceListener preferenceListener;
    // SharedPreferences holds change listeners only weakly; this reference keeps it registered.
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = this::reportChanged;

    public static LiveWallpaperPreferenceManager getInstance() {
        return INSTANCE;
    }

    public String getPreferenceName() {
        Context context = LiveWallpaperManager.getInstance().getContext();
        return context.getPackageName();
    }

    public void reportChanged(SharedPreferences sp, final String key) {
        if(preferenceListener == null) {
            return;
        }
        // The full map is read on every change; a removed key maps to null and matches no type, so
        // nothing is reported.
        Map<String, ?> sharedPreferencesMap = sp.getAll();

        Object value = sharedPreferencesMap.get(key);
        if(value instanceof String) {
            preferenceListener.PreferenceUpdated(key, (String) value);
        }
        else if(value instanceof Boolean) {
            preferenceListener.PreferenceUpdated(key, (Boolean) value);
        }
        else if(value instanceof Float) {
            preferenceListener.PreferenceUpdated(key, (Float) value);
        }
        else if(value instanceof Integer) {
            preferenceListener.PreferenceUpdated(key, (Integer) value);
        }
    }

    public void setListener(LiveWallpaperPreferenceListener listener) {
        // The listener is stored before the replay, because reportChanged returns early while it
        // is null.
        preferenceListener = listener;
        Context context = LiveWallpaperManager.getInstance().getContext();

        SharedPreferences sp = context.getSharedPreferences(getPreferenceName(),
                                                            Context.MODE_PRIVATE);
        sp.registerOnSharedPreferenceChangeListener(changeListener);
        // Replays every existing key through the same path as live changes.
        sp.getAll().keySet().forEach(key -> {
            reportChanged(sp, key);
        });
    }
}
