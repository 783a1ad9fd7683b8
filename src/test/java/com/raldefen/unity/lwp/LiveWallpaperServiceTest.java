/*
 * Follows one wallpaper engine through its life. With no Unity activity, the engine starts the
 * bypass activity, which becomes current and finishes itself. While the launcher is resumed, Unity
 * draws on the launcher's surface even though the wallpaper is visible. Once the launcher pauses,
 * Unity moves to the wallpaper's surface, and hiding the wallpaper then pauses Unity.
 */
package com.raldefen.unity.lwp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;

import com.bradavex.livewallpaper.NativeActivity;
import com.raldefen.unity.lwp.activity.LiveWallpaperUnityCheckBypassActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest {
    @Test
    public void engineBringsUpAnActivityAndUnityDrawsOnTheWallpaperWhileNoActivityShows() {
        // Cleared so that the engine takes the bypass branch in onCreate.
        UnityPlayer.currentActivity = null;
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());

        Intent started = shadowOf(service).getNextStartedActivity();
        assertEquals(LiveWallpaperUnityCheckBypassActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Builds the bypass activity from the intent the engine started.
        Activity bypass = Robolectric.buildActivity(LiveWallpaperUnityCheckBypassActivity.class, started).setup().get();
        assertSame(bypass, UnityPlayer.currentActivity);
        assertTrue(bypass.isFinishing());

        UnityPlayer player = LiveWallpaperPresentationEventWrapper.getInstance().getUnityPlayer();
        ActivityController<NativeActivity> launcher = Robolectric.buildActivity(NativeActivity.class).setup();
        engine.onVisibilityChanged(true);
        // The resumed launcher's surface wins over the visible wallpaper's.
        assertNotSame(engine.getSurfaceHolder().getSurface(), player.surface);
        assertFalse(player.paused);

        launcher.pause();
        // Guards the next check, which would pass meaninglessly if both surfaces were null.
        assertNotNull(engine.getSurfaceHolder().getSurface());
        assertSame(engine.getSurfaceHolder().getSurface(), player.surface);
        assertFalse(player.paused);

        // Neither the activity nor the wallpaper is visible, so the wrapper pauses Unity.
        engine.onVisibilityChanged(false);
        assertTrue(player.paused);
    }
}
