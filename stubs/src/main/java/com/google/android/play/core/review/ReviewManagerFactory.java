/* Stand-in for Play Core 1.x in-app review (the Play Store cannot be had here): only the members this app calls. */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
