package com.raldefen.unity.lwp.preference;

/**
 * Implemented on the Unity side; receives each forwarded preference value.
 */
public interface LiveWallpaperPreferenceListener {
    void PreferenceUpdated(String key, String value);

    void PreferenceUpdated(String key, Boolean value);

    void PreferenceUpdated(String key, Float value);

    void PreferenceUpdated(String key, Integer value);
}
