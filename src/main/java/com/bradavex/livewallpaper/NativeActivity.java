/*
 * Hosts a full-window SurfaceView for the wallpaper presentation and passes lifecycle, touch,
 * intent, configuration and memory events to LiveWallpaperPresentationEventWrapper. onCreate
 * registers the activity as UnityPlayer.currentActivity, picks the window style from the wallpaper
 * config before super.onCreate, and then hands the new surface to the wrapper. onDestroy undoes
 * this in reverse: it disconnects billing, clears currentActivity and releases the surface. Every
 * other callback uses the surfaceView field, so it relies on onCreate having already set it.
 */
package com.bradavex.livewallpaper;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;

import com.raldefen.unity.lwp.LiveWallpaperManager;
import com.raldefen.unity.lwp.LiveWallpaperPresentationEventWrapper;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

public class NativeActivity extends ComponentActivity {
    private static final String TAG = "NATIVE_ACTIVITY";

    public NativeActivity() {
        // A layout id of 0 means ComponentActivity inflates nothing; onCreate sets the content
        // itself.
        super(0);
    }

    /**
     * Static entry point that asks the wallpaper manager to open the system live wallpaper
     * preview.
     */
    public static void setLiveWallpaper() {
        LiveWallpaperManager.getInstance().openLiveWallpaperPreview();
    }

    protected SurfaceView surfaceView;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests that insets be dispatched again once the window exists; onStart and
        // onConfigurationChanged do the same after their changes.
        surfaceView.requestApplyInsets();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The surface's position in the window is passed in negated, e.g. a surface at (0, 72)
        // gives the offset (0, -72). The wrapper's result is returned as the consumed flag.
        int[] loc = new int[2];
        surfaceView.getLocationInWindow(loc);
        return LiveWallpaperPresentationEventWrapper.getInstance().touchEvent(event, new int[]{ -loc[0], -loc[1] });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set first so that BilingManager.buySKU and Utility find this activity while it is alive.
        UnityPlayer.currentActivity = this;

        // UnityStable keeps the system bars with a stable layout; every other style hides them in
        // immersive mode.
        switch(LiveWallpaperManager.getInstance().liveWallpaperConfig.launcherActivityDisplayStyle) {
            case UnityStable:
                // requestWindowFeature must come before any content is added, so it runs before
                // setContentView.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setTheme(R.style.Theme_UniLWP_Expanded);

                // Clearing the flags to 0 first stops flags from an earlier state from adding to
                // the new ones.
                getWindow().getDecorView().setSystemUiVisibility(0);
                getWindow().getDecorView().setSystemUiVisibility(
                        getWindow().getDecorView().getSystemUiVisibility() |
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                break;
            default:
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                setTheme(R.style.Theme_UniLWP_FullScreen);

                getWindow().getDecorView().setSystemUiVisibility(0);
                getWindow().getDecorView().setSystemUiVisibility(
                        getWindow().getDecorView().getSystemUiVisibility() |
                                View.SYSTEM_UI_FLAG_IMMERSIVE |
                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                                View.SYSTEM_UI_FLAG_FULLSCREEN
                );
                // Transparent bars let the surface show through when the bars appear briefly in
                // immersive mode.
                getWindow().setNavigationBarColor(Color.TRANSPARENT);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // The theme and window features are applied before super.onCreate, so they take effect on
        // the window it sets up.
        super.onCreate(savedInstanceState);

        // Create SurfaceView and set it as the content view
        surfaceView = new SurfaceView(this);
        setContentView(surfaceView);

        // The wrapper gets the surface only after it is the content view.
        LiveWallpaperPresentationEventWrapper.getInstance().setupSurfaceViewInActivityOnCreate(surfaceView);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "NATIVE ACT------------ON DESTROY ----------");
        // Billing is disconnected together with the activity; the listener hears onDisconnected
        // only if the repository reports success.
        BilingManager.disconnectBiling();
        // After this, buySKU and Utility's activity checks treat the UI as gone.
        UnityPlayer.currentActivity = null;
        LiveWallpaperPresentationEventWrapper.getInstance().setupSurfaceViewInActivityOnDestroy(surfaceView);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "NATIVE ACT------------ON RESUME----------");
        LiveWallpaperPresentationEventWrapper.getInstance().activityVisibility(true, surfaceView.getHolder());
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "NATIVE ACT------------ON PAUSE----------");
        // The wrapper is told the surface is hidden before super.onPause, the reverse of onResume,
        // which tells it after super.onResume.
        LiveWallpaperPresentationEventWrapper.getInstance().activityVisibility(false, surfaceView.getHolder());
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        surfaceView.requestApplyInsets();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LiveWallpaperPresentationEventWrapper.getInstance().intent(intent);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LiveWallpaperPresentationEventWrapper.getInstance().configurationChanged(newConfig);
        surfaceView.requestApplyInsets();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LiveWallpaperPresentationEventWrapper.getInstance().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level, even a mild one, is handled as a full low-memory event.
        LiveWallpaperPresentationEventWrapper.getInstance().onLowMemory();
    }
}
