/*
 * Static helpers for Unity to open a URI, share text, check for a live activity and start the Play
 * in-app review. Opening and sharing use the wallpaper manager's context, which may not be an
 * Activity, so their intents carry FLAG_ACTIVITY_NEW_TASK; with no context they return and do
 * nothing. The review flow instead needs UnityPlayer.currentActivity, which NativeActivity sets
 * and clears.
 */
package com.bradavex.livewallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.raldefen.unity.lwp.LiveWallpaperManager;
import com.unity3d.player.UnityPlayer;

class Utility extends AppCompatActivity {
    private static final String TAG = "UTILITY";

    public Utility() {
    }

    public static void OpenUriIntent(String url) {
        if (!LiveWallpaperManager.getInstance().hasContext()) {
            return;
        }
        Context context = LiveWallpaperManager.getInstance().getContext();

        Intent open = new Intent(Intent.ACTION_VIEW);
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        open.setData(Uri.parse(url));
        // If no app can handle the URI, startActivity throws ActivityNotFoundException, and
        // nothing here catches it.
        context.startActivity(open);
    }

    public static void Share(String subject, String text) {
        if (!LiveWallpaperManager.getInstance().hasContext()) {
            return;
        }
        Context context = LiveWallpaperManager.getInstance().getContext();
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        sharingIntent.setType("text/plain");
        // The text is followed by a carriage return, a tab and a Play Store listing link built
        // from this app's package name.
        String shareBody = text + "\r\thttps://play.google.com/store/apps/details?id=" + context.getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // The chooser is a new intent, so it needs NEW_TASK again for the same reason.
        Intent open = Intent.createChooser(sharingIntent, "SHARE IT:");
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(open);
    }

    public static boolean isActivity() {
        // This is true only between NativeActivity's onCreate and onDestroy, or while some other
        // activity is registered.
        boolean result =  (UnityPlayer.currentActivity != null );
        Log.d(TAG,"IS ACTIVE : " + result);
        return result;
    }

    public static void startReview() {
        if(UnityPlayer.currentActivity == null)
            return;

        // The activity is captured before the async calls, so clearing currentActivity later does
        // not affect the flow that has started.
        Activity activity = UnityPlayer.currentActivity;
        ReviewManager manager = ReviewManagerFactory.create(activity);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        // Two steps: requestReviewFlow gets a ReviewInfo, and only if that succeeds is
        // launchReviewFlow started; neither result reaches the caller beyond the log.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We can get the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // The flow has finished
                    Log.d(TAG,"REV COMPLIT");
                });
            } else {
                Log.d(TAG,"REV ERROR");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
