package com.obvifen.platinfo.api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's page in the system settings, where its permissions are managed.
 */
public class JumpPermissionManagementHelper {

    public static void GoToSetting(Activity activity) {
        Uri packageURI = Uri.parse("package:" + activity.getPackageName());
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI));
    }
}
