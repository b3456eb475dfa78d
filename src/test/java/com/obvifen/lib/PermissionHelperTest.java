/*
 * Checks PermissionHelper's string preferences, the YES/NO switch stored on top of them, and that
 * the denied-permission dialog sends the user to this app's settings page.
 */
package com.obvifen.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void preferencesAndSwitch() {
        // An unset key reads back as an empty string rather than null.
        assertEquals("", PermissionHelper.readPreferences(app, "item"));
        PermissionHelper.writePreferences(app, "item", "value");
        assertEquals("value", PermissionHelper.readPreferences(app, "item"));

        // Reading an unset switch gives true and also stores "YES" under that key, so the first
        // read both supplies and keeps the default.
        assertTrue(PermissionHelper.getPreferenceStatus(app, "switch"));
        assertEquals("YES", PermissionHelper.readPreferences(app, "switch"));
        // The switch lives as the text YES or NO in the same store that readPreferences reads.
        PermissionHelper.setPreferenceStatus(app, "switch", false);
        assertFalse(PermissionHelper.getPreferenceStatus(app, "switch"));
        assertEquals("NO", PermissionHelper.readPreferences(app, "switch"));
        PermissionHelper.setPreferenceStatus(app, "switch", true);
        assertTrue(PermissionHelper.getPreferenceStatus(app, "switch"));
        // Surrounding spaces do not matter: " YES " still counts as on.
        PermissionHelper.writePreferences(app, "switch", " YES ");
        assertTrue(PermissionHelper.getPreferenceStatus(app, "switch"));
    }

    @Test
    public void permissionDeniedChoiceOpensSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The last argument true asks for the alert icon, checked below through the dialog's icon
        // id.
        PermissionHelper.permissionDenied(activity, "Title", "Text", true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(dialog).getTitle());
        assertEquals("Text", shadowOf(dialog).getMessage());
        assertEquals(android.R.drawable.ic_dialog_alert, shadowOf(dialog).getIconId());
        // The dialog delivers the button click through a message on the main looper, so the looper
        // must be idled before the started intent can be seen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
