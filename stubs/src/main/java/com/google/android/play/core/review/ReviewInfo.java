/* Stand-in for Play Core 1.x in-app review (the Play Store cannot be had here): only the members this app calls. */
package com.google.android.play.core.review;

public class ReviewInfo {
}
