package com.obvifen.x3dgame.lib;

import android.app.Activity;

import com.obvifen.platform.PlatformSdk;

/**
 * Keeps the platform SDK and the game's activity, through which the game talks to the platform.
 */
public class PlatformHelper {
    public static PlatformSdk platformSdk;
    public static Activity activity;

    public static void init(PlatformSdk sdk, Activity gameActivity) {
        platformSdk = sdk;
        activity = gameActivity;
    }
}
