/*
 * An activity that, on creation, registers itself as UnityPlayer.currentActivity and then finishes
 * at once, leaving that reference set.
 */
package com.raldefen.unity.lwp.activity;

import android.os.Bundle;

import androidx.activity.ComponentActivity;

import com.unity3d.player.UnityPlayer;

public class LiveWallpaperUnityCheckBypassActivity extends ComponentActivity {
    public LiveWallpaperUnityCheckBypassActivity() {
        // A layout id of 0 means no content view is inflated.
        super(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register as Unity's current activity, then close right away
        UnityPlayer.currentActivity = this;
        finish();
    }
}
