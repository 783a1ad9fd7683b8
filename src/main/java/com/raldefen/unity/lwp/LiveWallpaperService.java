/*
 * Each engine forwards its surface, its visibility and its touches to the single presentation
 * wrapper, which chooses the surface Unity draws on. An engine created while Unity has no current
 * activity first starts a short-lived activity to provide one. A surface change reports the
 * engine's current visibility, while a destroyed surface reports invisible with no holder, so the
 * wrapper drops that surface.
 */
package com.raldefen.unity.lwp;

import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.raldefen.unity.lwp.activity.LiveWallpaperUnityCheckBypassActivity;
import com.unity3d.player.UnityPlayer;

/**
 * The app's live wallpaper: each engine hands its surface, visibility and touches to the
 * presentation wrapper, which lets Unity draw there while no activity shows.
 */
public class LiveWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        // A new engine is made on each call, but all engines report to the one wrapper, so
        // whichever engine reported last fills its wallpaper slot.
        return new UnityEngine();
    }

    class UnityEngine extends Engine {
        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Without this, onTouchEvent below receives no events.
            setTouchEventsEnabled(true);
            // Unity wants a current activity; a short-lived one provides it.
            if (UnityPlayer.currentActivity == null) {
                Intent bypass = new Intent(LiveWallpaperService.this, LiveWallpaperUnityCheckBypassActivity.class);
                // A service is not an activity, so starting an activity from it needs a new task.
                bypass.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(bypass);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            LiveWallpaperPresentationEventWrapper.getInstance().wallpaperVisibility(visible, getSurfaceHolder());
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Passes isVisible() rather than true, so resizing a hidden wallpaper keeps Unity
            // paused.
            LiveWallpaperPresentationEventWrapper.getInstance().wallpaperVisibility(isVisible(), holder);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clearing the holder stops Unity from drawing on a surface that no longer exists.
            LiveWallpaperPresentationEventWrapper.getInstance().wallpaperVisibility(false, null);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            // The offset {0, 0} hands Unity the event's coordinates unchanged, whereas the
            // launcher shifts its touches by its surface's position.
            LiveWallpaperPresentationEventWrapper.getInstance().touchEvent(event, new int[]{0, 0});
        }
    }
}
