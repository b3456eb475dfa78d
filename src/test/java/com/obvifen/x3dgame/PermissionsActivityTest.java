/*
 * Runs the launcher activity, a PermissionsActivity subclass named by the manifest, through its
 * full-screen splash and its one-at-a-time permission requests. About 500 ms after each step, a
 * dialog explains the next missing permission, in the order phone state, storage, camera, each
 * with its own request code. Its OK button sends the system request. answer plays the system's
 * reply while the activity is paused, as Android does. A denial that may no longer be asked again
 * leads to a dialog that opens the settings page. With everything already granted, the activity
 * hands over to MainActivity and finishes.
 */
package com.obvifen.x3dgame;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvifen.x3dgame.lib.ChoiceDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest's launch intent names, as the launcher does. */
    private ActivityController<? extends PermissionsActivity> launch() throws Exception {
        // Going through the launch intent tests the manifest's launcher entry, not only the class.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass fails the test with a ClassCastException if the launcher activity is not a
        // PermissionsActivity.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(PermissionsActivity.class), intent).setup();
    }

    private static ShadowAlertDialog dialogAfter500ms() {
        // No dialog may be showing before the delay; idling the looper for 500 ms then runs the
        // delayed work that shows the next one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static void clickLatest() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Forgetting the shown dialogs after each click lets the next dialogAfter500ms confirm
        // that no new dialog appears before its delay.
        ShadowAlertDialog.reset();
    }

    @Test
    public void launcherShowsSplashFullScreen() throws Exception {
        PermissionsActivity activity = launch().get();
        assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        ImageView image = activity.findViewById(
                activity.getResources().getIdentifier("permissionImageView", "id", activity.getPackageName()));
        // The 64-pixel-wide bitmap checks that the expected image was loaded into
        // permissionImageView.
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** Answers the pending system request as Android does, while the activity is paused. */
    private void answer(ActivityController<? extends PermissionsActivity> controller, boolean granted) {
        PermissionsActivity activity = controller.get();
        // Only the permissions of the latest request get granted, so the later ones stay missing
        // for the next step.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (granted) {
            shadowOf(app).grantPermissions(asked);
        }
        // The result is delivered while the activity is paused and followed by a resume. In the
        // result, 0 means granted and -1 denied, with one entry for the single permission asked.
        controller.pause();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1}));
        controller.resume();
    }

    @Test
    public void asksForFirstMissingPermissionInOrder() throws Exception {
        ActivityController<? extends PermissionsActivity> controller = launch();
        ShadowAlertDialog dialog = dialogAfter500ms();
        assertEquals("Phone state", dialog.getTitle());
        assertEquals("The game reads the phone state to identify this device.", dialog.getMessage());
        clickLatest();
        // The click on the explanation dialog sends the request, with code 666 for phone state.
        assertEquals(666, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

        // Once phone state is granted, storage comes next with code 555, and camera then follows
        // with 777.
        answer(controller, true);
        assertEquals("Storage", dialogAfter500ms().getTitle());
        clickLatest();
        assertEquals(555, shadowOf(controller.get()).getLastRequestedPermission().requestCode);

        answer(controller, true);
        assertEquals("Camera", dialogAfter500ms().getTitle());
        clickLatest();
        assertEquals(CAMERA, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(777, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
    }

    @Test
    public void denialAsksAgainUntilDeniedForGoodThenOpensSettings() throws Exception {
        ActivityController<? extends PermissionsActivity> controller = launch();
        dialogAfter500ms();
        clickLatest();
        // While the rationale flag is true, a denial only brings the same explanation dialog back.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        answer(controller, false);
        assertEquals("Phone state", dialogAfter500ms().getTitle());
        clickLatest();

        // With the rationale flag false after a denial, the permission counts as denied for good,
        // and the settings dialog is offered instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        answer(controller, false);
        ShadowAlertDialog dialog = dialogAfter500ms();
        assertEquals("Permission denied", dialog.getTitle());
        assertEquals("Phone state access is off. Open the settings to turn it on.", dialog.getMessage());
        // The flag is cleared first so that the check below shows the click itself set it.
        ChoiceDialog.resumeFromChoiceDialog = false;
        clickLatest();
        assertTrue(ChoiceDialog.resumeFromChoiceDialog);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings URI names the app's own package, so its details page is the one opened.
        assertEquals("package:com.obvifen.x3dgame", settings.getDataString());
    }

    @Test
    public void allGrantedStartsMainActivityAndFinishes() throws Exception {
        // With all three permissions granted up front, the activity starts MainActivity at once
        // and finishes.
        shadowOf(app).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE, CAMERA);
        PermissionsActivity activity = launch().get();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
