package com.obvifen.platform;

import android.app.Activity;

/**
 * Stand-in for the platform's sign-in and billing SDK, which is not part of this project: it only
 * keeps the activity it is made for, and signs in or bills nothing.
 */
public class PlatformSdk {
    public final Activity activity;

    public PlatformSdk(Activity activity) {
        this.activity = activity;
    }
}
