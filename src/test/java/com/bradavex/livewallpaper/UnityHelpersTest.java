/*
 * Checks the helper statics that Unity scripts call: the preference manager replaying stored
 * values and forwarding later changes, the intents that open a link and share text, and the
 * activity check and in-app review, both of which follow Unity's current activity.
 */
package com.bradavex.livewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.google.android.play.core.review.ReviewManager;
import com.raldefen.unity.lwp.preference.LiveWallpaperPreferenceListener;
import com.raldefen.unity.lwp.preference.LiveWallpaperPreferenceManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesAreReplayedThenLaterChangesForwardedEvenAfterGarbageCollection() {
        LiveWallpaperPreferenceManager manager = LiveWallpaperPreferenceManager.getInstance();
        // The manager reads the preference file named after the package.
        assertEquals(app.getPackageName(), manager.getPreferenceName());
        SharedPreferences preferences = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Five values of five types are stored. The listener has no overload for long, so only
        // four come back.
        preferences.edit().putString("scene", "forest").putBoolean("rain", true).putFloat("speed", 1.5f)
                .putInt("fps", 30).putLong("seed", 7L).commit();
        List<String> received = new ArrayList<>();

        manager.setListener(new LiveWallpaperPreferenceListener() {
            public void PreferenceUpdated(String key, String value) { received.add(key + "=" + value); }
            public void PreferenceUpdated(String key, Boolean value) { received.add(key + "=" + value); }
            public void PreferenceUpdated(String key, Float value) { received.add(key + "=" + value); }
            public void PreferenceUpdated(String key, Integer value) { received.add(key + "=" + value); }
        });
        // Compared as a set because the test does not fix the replay order; the size check then
        // rules out duplicates.
        assertEquals(Set.of("scene=forest", "rain=true", "speed=1.5", "fps=30"), Set.copyOf(received));
        assertEquals(4, received.size());

        received.clear();
        // Shared preferences hold registered change listeners only weakly, so after a collection
        // this checks that the forwarding listener is still reachable.
        System.gc();
        preferences.edit().putInt("fps", 60).commit();
        // A later change forwards only the changed key, not a full replay.
        assertEquals(List.of("fps=60"), received);
    }

    @Test
    public void openUriAndShareStartTheirIntents() {
        Utility.OpenUriIntent("https://example.com/gallery");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse("https://example.com/gallery"), open.getData());

        // Share wraps a send intent in a chooser, so the test unwraps the send intent from
        // EXTRA_INTENT.
        Utility.Share("Try it", "My wallpaper");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try it", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the message, then a carriage return and a tab, then the store page link for
        // the package.
        assertEquals("My wallpaper\r\thttps://play.google.com/store/apps/details?id=com.unity3d.player",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void activityCheckAndReviewFollowUnitysCurrentActivity() {
        // With no current activity, isActivity is false and startReview logs no REV line.
        UnityPlayer.currentActivity = null;
        assertFalse(Utility.isActivity());
        Utility.startReview();
        assertTrue(ShadowLog.getLogsForTag("UTILITY").stream().noneMatch(log -> log.msg.startsWith("REV")));

        Activity activity = Robolectric.buildActivity(Activity.class).get();
        UnityPlayer.currentActivity = activity;
        assertTrue(Utility.isActivity());
        Utility.startReview();
        // Cleared before the looper runs, which shows the review keeps the activity it started
        // with.
        UnityPlayer.currentActivity = null; // the activity is destroyed while the request is pending
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("UTILITY").stream().anyMatch(log -> log.msg.equals("REV COMPLIT")));
        // The review flow was launched on the activity captured when startReview ran.
        assertSame(activity, ReviewManager.lastLaunchActivity);
    }
}
