/*
 * Stand-in for Play Core 1.x's ReviewManager: the request completes with a ReviewInfo and the launch
 * completes (the store would show its review card there; nothing shows here, the activity is kept).
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public static Activity lastLaunchActivity;

    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        lastLaunchActivity = activity;
        return new Task<>(null);
    }
}
