/*
 * Stand-in for the Unity engine's player, which can't be had here. It draws nothing: it keeps what
 * it was last given (surface, paused or not, event, intent, configuration) so that a run can read it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.Surface;

public class UnityPlayer {
    public static Activity currentActivity;

    public Surface surface;
    public boolean paused = true;
    public InputEvent lastEvent;
    public Intent lastIntent;
    public Configuration configuration;
    public int lowMemoryCalls;

    public UnityPlayer(Context context) {
    }

    public boolean displayChanged(int index, Surface surface) {
        this.surface = surface;
        return true;
    }

    public boolean injectEvent(InputEvent event) {
        lastEvent = event;
        return true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void newIntent(Intent intent) {
        lastIntent = intent;
    }

    public void configurationChanged(Configuration configuration) {
        this.configuration = configuration;
    }

    public void lowMemory() {
        lowMemoryCalls++;
    }
}
