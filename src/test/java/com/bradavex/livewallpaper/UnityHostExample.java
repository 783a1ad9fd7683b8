/*
 * Calls run in a fixed order, and each step prints what comes back. The session starts the
 * launcher, sets the billing listener, buys a listed and an unlisted product, and sets the
 * preference listener before changing one value. It then opens the wallpaper preview, a link and a
 * share sheet, checks the activity and runs a review. Started intents queue on the application, so
 * each printStarted must follow its call directly. Nothing is asserted.
 */
package com.bradavex.livewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.raldefen.unity.lwp.LiveWallpaperPresentationEventWrapper;
import com.raldefen.unity.lwp.preference.LiveWallpaperPreferenceListener;
import com.raldefen.unity.lwp.preference.LiveWallpaperPreferenceManager;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android is Robolectric here and the Unity engine is not available, so this plays the
 * host's part. It launches the app's launcher activity, then calls the statics as the Unity
 * scripts do and prints what comes back. Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() {
        NativeActivity activity = Robolectric.buildActivity(NativeActivity.class).setup().get();
        // The theme is shown by its resource entry name rather than its numeric id.
        print("launched", activity + ", theme " + app.getResources().getResourceEntryName(activity.getThemeResId()));
        printUnity();

        // Setting the listener connects billing, so onReady and onQuerySku print from here.
        BilingManager.SetListener(new BilingManager.IBilingCallback() {
            public void onReady(Boolean success, String msg) { print("onReady", success + " " + msg); }
            public void onPurchaseSuccess(String sku) { print("onPurchaseSuccess", sku); }
            public void onQuerySku(String sku) { print("onQuerySku", sku); }
            public void onConnected() { print("onConnected", ""); }
            public void onDisconnected() { print("onDisconnected", ""); }
        });
        BilingManager.buySKU("premium1");
        // Only the billing log lines that mention payment are shown.
        ShadowLog.getLogsForTag("BILLING_CLIENT").stream().filter(log -> log.msg.contains("payment"))
                .forEach(log -> print("billing flow", log.msg));
        // This product is not listed, so expect onReady false with NO SKU IN LIST.
        BilingManager.buySKU("gold");

        LiveWallpaperPreferenceManager.getInstance().setListener(new LiveWallpaperPreferenceListener() {
            public void PreferenceUpdated(String key, String value) { print("PreferenceUpdated", key + "=" + value); }
            public void PreferenceUpdated(String key, Boolean value) { print("PreferenceUpdated", key + "=" + value); }
            public void PreferenceUpdated(String key, Float value) { print("PreferenceUpdated", key + "=" + value); }
            public void PreferenceUpdated(String key, Integer value) { print("PreferenceUpdated", key + "=" + value); }
        });
        // Setting the listener replays the stored values, and this commit then forwards speed=2.0.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putFloat("speed", 2f).commit();

        NativeActivity.setLiveWallpaper();
        printStarted("setLiveWallpaper");
        Utility.OpenUriIntent("https://example.com/");
        printStarted("OpenUriIntent");
        Utility.Share("My wallpaper", "Have a look");
        printStarted("Share");
        print("isActivity", String.valueOf(Utility.isActivity()));
        Utility.startReview();
        // Idles the main looper so the review task's callbacks run before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLog.getLogsForTag("UTILITY").stream().filter(log -> log.msg.startsWith("REV"))
                .forEach(log -> print("startReview", log.msg));
        printUnity();
    }

    private void printStarted(String call) {
        // Takes the oldest started intent that has not been read yet.
        Intent intent = shadowOf(app).getNextStartedActivity();
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share's chooser wraps an inner send intent, whose extras are printed too; the other
        // intents have no inner intent.
        print(call, intent + " " + intent.getExtras() + (inner == null ? "" : " wrapping " + inner.getExtras()));
    }

    private void printUnity() {
        UnityPlayer player = LiveWallpaperPresentationEventWrapper.getInstance().getUnityPlayer();
        print("Unity stand-in", "currentActivity " + UnityPlayer.currentActivity + ", paused " + player.paused);
    }

    private static void print(String what, String value) {
        System.out.println(what + ": " + value);
    }
}
