package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayer (the game host, not rebuilt here): only the static
 * field this SDK reads. The game (or the example) sets it to its running Activity.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
