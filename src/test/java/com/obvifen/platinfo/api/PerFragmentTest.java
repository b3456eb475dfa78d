/*
 * Drives PerFragment, a fragment without a view added to a bare Activity, through its permission
 * request and its handling of the result. Each call to add builds a fresh activity and records the
 * callback in callbackRan. The tests then call onRequestPermissionsResult directly and inspect the
 * started intents and the latest alert dialog.
 */
package com.obvifen.platinfo.api;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PerFragmentTest {
    /**
     * The order matters: the request test compares the arrays element by element, and the result
     * arrays below follow the same positions.
     */
    private static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private Activity activity;
    private boolean callbackRan;

    private PerFragment add(boolean force) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PerFragment fragment = new PerFragment();
        // init comes before the fragment is attached, because the request is expected as soon as
        // the fragment is added.
        fragment.init(() -> callbackRan = true, force);
        // commitNow attaches the fragment at once, so the request has already started when add
        // returns.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        return fragment;
    }

    private Intent clickWarning() {
        // Clears earlier started intents so that anything the permission request left behind is
        // not mistaken for what the click starts; if the click starts nothing, the result is null.
        shadowOf(activity).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void addingRequestsTheThreePermissions() {
        add(false);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Fragment.requestPermissions goes through startActivityForResult, so the request shows up
        // as a started intent that carries the code and the permission names.
        assertEquals(666, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
    }

    @Test
    public void allGrantedRunsCallbackWithoutWarning() {
        // 0 is PERMISSION_GRANTED; with all three granted, no warning dialog may appear.
        add(true).onRequestPermissionsResult(666, PERMISSIONS, new int[]{0, 0, 0});
        assertTrue(callbackRan);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void denialWarnsAndOnlyForcedWarningOpensSettings() {
        // -1 is PERMISSION_DENIED for the second entry; the callback still runs, and a warning
        // dialog follows.
        add(true).onRequestPermissionsResult(666, PERMISSIONS, new int[]{0, -1, 0});
        assertTrue(callbackRan);
        Intent settings = clickWarning();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Without force, the warning's button starts nothing, so no settings intent is found.
        add(false).onRequestPermissionsResult(666, PERMISSIONS, new int[]{0, -1, 0});
        assertNull(clickWarning());
    }
}
