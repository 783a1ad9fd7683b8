package com.raldefen.unity.lwp;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.unity3d.player.UnityPlayer;

/**
 * One per process: owns the Unity player and decides where it draws. Unity draws on the visible
 * activity's surface, else on the visible wallpaper's, and is paused when neither shows.
 */
public class LiveWallpaperPresentationEventWrapper {
    private static final LiveWallpaperPresentationEventWrapper instance = new LiveWallpaperPresentationEventWrapper();

    private UnityPlayer unityPlayer;
    private SurfaceHolder activitySurfaceHolder;
    private SurfaceHolder wallpaperSurfaceHolder;
    private boolean activityVisible;
    private boolean wallpaperVisible;

    // The activity's surface is created after onResume and may change or go away on its own.
    private final SurfaceHolder.Callback activitySurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            activitySurfaceHolder = holder;
            updateUnityDisplay();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            surfaceCreated(holder);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            activitySurfaceHolder = null;
            updateUnityDisplay();
        }
    };

    public static LiveWallpaperPresentationEventWrapper getInstance() {
        return instance;
    }

    public UnityPlayer getUnityPlayer() {
        if (unityPlayer == null) {
            unityPlayer = new UnityPlayer(LiveWallpaperManager.getInstance().getContext());
        }
        return unityPlayer;
    }

    public void setupSurfaceViewInActivityOnCreate(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(activitySurfaceCallback);
    }

    public void setupSurfaceViewInActivityOnDestroy(SurfaceView surfaceView) {
        surfaceView.getHolder().removeCallback(activitySurfaceCallback);
        activityVisibility(false, null);
    }

    public void activityVisibility(boolean visible, SurfaceHolder holder) {
        activityVisible = visible;
        activitySurfaceHolder = holder;
        updateUnityDisplay();
    }

    public void wallpaperVisibility(boolean visible, SurfaceHolder holder) {
        wallpaperVisible = visible;
        wallpaperSurfaceHolder = holder;
        updateUnityDisplay();
    }

    private void updateUnityDisplay() {
        SurfaceHolder holder = activityVisible && activitySurfaceHolder != null ? activitySurfaceHolder
                : wallpaperVisible && wallpaperSurfaceHolder != null ? wallpaperSurfaceHolder : null;
        UnityPlayer player = getUnityPlayer();
        player.displayChanged(0, holder == null ? null : holder.getSurface());
        if (holder == null) {
            player.pause();
        } else {
            player.resume();
        }
    }

    /**
     * Shifts a copy of the event by the offset, e.g. {0, -120} for a surface 120 pixels down the
     * window, and hands it to Unity.
     */
    public boolean touchEvent(MotionEvent event, int[] offset) {
        MotionEvent shifted = MotionEvent.obtain(event);
        shifted.offsetLocation(offset[0], offset[1]);
        return getUnityPlayer().injectEvent(shifted);
    }

    public void intent(Intent intent) {
        getUnityPlayer().newIntent(intent);
    }

    public void configurationChanged(Configuration configuration) {
        getUnityPlayer().configurationChanged(configuration);
    }

    public void onLowMemory() {
        getUnityPlayer().lowMemory();
    }
}
