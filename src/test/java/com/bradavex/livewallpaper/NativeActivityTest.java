/*
 * Drives the launcher activity through Robolectric and checks its effect on Unity and the window.
 * The activity becomes Unity's current activity, and its theme and system-UI flags follow the
 * display style in the manifest. Unity draws on the activity's surface and runs only while it is
 * resumed, touches are shifted by the surface's position, and the live-wallpaper preview targets
 * the app's service. The player comes from the wrapper's single instance, so every test sees the
 * same one.
 */
package com.bradavex.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.raldefen.unity.lwp.LiveWallpaperManager;
import com.raldefen.unity.lwp.LiveWallpaperPresentationEventWrapper;
import com.raldefen.unity.lwp.LiveWallpaperService;
import com.unity3d.player.R;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NativeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The wrapper creates the player on first use and keeps it for the whole process.
     */
    private final UnityPlayer player = LiveWallpaperPresentationEventWrapper.getInstance().getUnityPlayer();

    @Test
    public void launcherIsImmersiveByDefaultAndUnityRunsOnlyWhileItIsResumed() {
        ActivityController<NativeActivity> controller = Robolectric.buildActivity(NativeActivity.class).setup();
        NativeActivity activity = controller.get();

        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(R.style.Theme_UniLWP_FullScreen, activity.getThemeResId());
        // The default FullScreenImmersive style gives immersive mode, content laid out under the
        // navigation bar, and a hidden status bar.
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertEquals(Color.TRANSPARENT, activity.getWindow().getStatusBarColor());
        assertFalse(player.paused);
        // The activity is resumed and visible with a surface, so the wrapper hands that surface to
        // Unity.
        assertSame(activity.surfaceView.getHolder().getSurface(), player.surface);

        controller.pause();
        // With no wallpaper visible in this test, no surface is left once the launcher pauses, so
        // Unity is paused.
        assertTrue(player.paused);
        controller.stop().destroy();
        // Destroying the activity clears Unity's current activity; a wallpaper engine created
        // after this would start the bypass activity.
        assertNull(UnityPlayer.currentActivity);
    }

    @Test
    public void unityStableStyleFromTheManifestKeepsTheLayoutStable() {
        // Writes the style into the app's meta-data and then calls setContext again to reread it;
        // without that second call, the style read at application start stays in effect.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString(LiveWallpaperManager.DISPLAY_STYLE_META_DATA, "UnityStable");
        LiveWallpaperManager.getInstance().setContext(app);

        NativeActivity activity = Robolectric.buildActivity(NativeActivity.class).setup().get();

        assertEquals(R.style.Theme_UniLWP_Expanded, activity.getThemeResId());
        // The UnityStable style sets only the stable-layout flag.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void touchReachesUnityShiftedBySurfacePosition() {
        NativeActivity activity = Robolectric.buildActivity(NativeActivity.class).setup().get();
        // Moves the surface 120 pixels down. A touch at (10, 200) should then reach Unity at (10,
        // 200 - 120) = (10, 80).
        activity.surfaceView.offsetTopAndBottom(120);

        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 200, 0)));

        MotionEvent injected = (MotionEvent) player.lastEvent;
        assertEquals(10f, injected.getX(), 0f);
        assertEquals(80f, injected.getY(), 0f);
    }

    @Test
    public void setLiveWallpaperOpensThePreviewOfTheAppsService() throws Exception {
        NativeActivity.setLiveWallpaper();

        Intent preview = shadowOf(app).getNextStartedActivity();
        ComponentName service = new ComponentName(app, LiveWallpaperService.class);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(service, preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // The system binds a wallpaper service only when it is guarded by this permission.
        assertEquals("android.permission.BIND_WALLPAPER", app.getPackageManager().getServiceInfo(service, 0).permission);
    }
}
