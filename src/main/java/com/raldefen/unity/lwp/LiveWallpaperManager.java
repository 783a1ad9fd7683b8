package com.raldefen.unity.lwp;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * One per process: holds the app's context, given by the Application at start, and the settings
 * that the launcher activity reads.
 */
public class LiveWallpaperManager {
    /** Name of the application's meta-data that holds the launcher display style. */
    public static final String DISPLAY_STYLE_META_DATA = "com.raldefen.unity.lwp.launcherActivityDisplayStyle";

    private static final LiveWallpaperManager instance = new LiveWallpaperManager();

    public final LiveWallpaperConfig liveWallpaperConfig = new LiveWallpaperConfig();
    private Context context;

    public enum LauncherActivityDisplayStyle {
        FullScreenImmersive,
        UnityStable
    }

    public static class LiveWallpaperConfig {
        public LauncherActivityDisplayStyle launcherActivityDisplayStyle = LauncherActivityDisplayStyle.FullScreenImmersive;
    }

    public static LiveWallpaperManager getInstance() {
        return instance;
    }

    /**
     * Keeps the context and reads the display style from the manifest; a missing value means the
     * default style.
     */
    public void setContext(Context context) {
        this.context = context;
        Bundle metaData;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        String style = metaData == null ? null : metaData.getString(DISPLAY_STYLE_META_DATA);
        liveWallpaperConfig.launcherActivityDisplayStyle = style == null
                ? LauncherActivityDisplayStyle.FullScreenImmersive
                : LauncherActivityDisplayStyle.valueOf(style);
    }

    public Context getContext() {
        return context;
    }

    public boolean hasContext() {
        return context != null;
    }

    /**
     * Opens the system's live-wallpaper preview of this app's wallpaper service.
     */
    public void openLiveWallpaperPreview() {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, LiveWallpaperService.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
