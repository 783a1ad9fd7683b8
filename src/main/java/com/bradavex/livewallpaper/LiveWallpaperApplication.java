package com.bradavex.livewallpaper;

import android.app.Application;

import com.raldefen.unity.lwp.LiveWallpaperManager;

/**
 * Hands the Application to the wallpaper manager before any activity or service starts.
 */
public class LiveWallpaperApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        LiveWallpaperManager.getInstance().setContext(this);
    }
}
