/*
 * Stand-in for Play Core 1.x's ReviewManager: the request completes with a ReviewInfo and the launch
 * completes at once (the store would show its review card; nothing shows here).
 */
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return new Task<>(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        return new Task<>(null);
    }
}
