/*
 * Checks MainActivity's start-up. A countdown stored under count_items and a switch stored under
 * all_items decide whether the phone-state permission is requested with code 111. Device
 * identifiers are stored only once that permission is granted, and PlatformHelper receives the
 * activity. The Before step clears the static ChoiceDialog flag, since a static field is not reset
 * between tests by itself.
 */
package com.obvifen.x3dgame;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.obvifen.lib.PermissionHelper;
import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.PlatformHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noChoiceMade() {
        ChoiceDialog.resumeFromChoiceDialog = false;
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String count() {
        return PermissionHelper.readPreferences(app, "count_items");
    }

    @Test
    public void startCountsDownThenChecksOnlyWhileSwitchIsOn() {
        // The first four starts each request the permission and leave the count at 3, 2, 1 and 0
        // in turn.
        for (String expected : new String[]{"3", "2", "1", "0"}) {
            assertEquals(111, shadowOf(start()).getLastRequestedPermission().requestCode);
            assertEquals(expected, count());
        }
        // At 0 the count stops going down, but the request goes on, still with READ_PHONE_STATE
        // first.
        assertEquals(READ_PHONE_STATE, shadowOf(start()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("0", count());

        // Once the count reads 0, the switch decides, and with it off no request is made.
        PermissionHelper.setPreferenceStatus(app, "all_items", false);
        assertNull(shadowOf(start()).getLastRequestedPermission());

        // The switch is still off, yet a count that is not a number brings the request back and is
        // stored unchanged. The switch therefore stopped the request only while the count read 0.
        PermissionHelper.writePreferences(app, "count_items", "many");
        assertEquals(111, shadowOf(start()).getLastRequestedPermission().requestCode);
        assertEquals("many", count());
    }

    @Test
    public void deviceInfoIsStoredOnlyWithTheGrant() {
        start();
        // Device data is read from the private preferences file named after the package.
        SharedPreferences info = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Without the permission, deviceId is stored as "default" and no imei key is written.
        assertEquals("default", info.getString("deviceId", null));
        assertFalse(info.contains("imei"));

        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // The identifiers must be in place before setup runs, so the controller is built first and
        // the telephony shadow is filled from its not-yet-created activity.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        TelephonyManager phone = controller.get().getSystemService(TelephonyManager.class);
        shadowOf(phone).setDeviceId("356938035643809");
        shadowOf(phone).setSimSerialNumber("8991101200003204510");
        // With the permission already granted, no request is made.
        assertNull(shadowOf(controller.setup().get()).getLastRequestedPermission());
        assertEquals("356938035643809", info.getString("imei", null));
        // The expected deviceId is a UUID whose high half is the hash of ANDROID_ID. Its low half
        // puts the device id hash in the upper 32 bits and the SIM serial hash below them. The int
        // hashes widen to long with sign extension, so a negative serial hash sets the upper 32
        // bits as well.
        assertEquals(new UUID("9774d56d682e549c".hashCode(),
                        ((long) "356938035643809".hashCode() << 32) | "8991101200003204510".hashCode()).toString(),
                info.getString("deviceId", null));
    }

    @Test
    public void startHandsThePlatformSdkOn() {
        // The same activity reaches both PlatformHelper and the PlatformSdk made for it.
        MainActivity activity = start();
        assertSame(activity, PlatformHelper.activity);
        assertSame(activity, PlatformHelper.platformSdk.activity);
    }

    @Test
    public void resumeRechecksOnceAfterChoice() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A plain pause and resume does not check again, so the count stays at 3.
        controller.pause().resume();
        assertEquals("3", count());

        // After a choice in ChoiceDialog, the next resume checks once and lowers the count to 2.
        // It also clears the flag, so a further resume does not check again.
        ChoiceDialog.resumeFromChoiceDialog = true;
        controller.pause().resume();
        assertEquals("2", count());
        assertFalse(ChoiceDialog.resumeFromChoiceDialog);
        controller.pause().resume();
        assertEquals("2", count());
    }
}
