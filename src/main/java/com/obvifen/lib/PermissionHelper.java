/*
 * Decides at start-up whether to ask for READ_PHONE_STATE and saves phone identifiers based on
 * that check. init keeps a countdown and an on/off switch in the PermissionDialog preferences,
 * checks the permission from API 23 on and asks for it when it is missing, leaving the context in
 * mContext and the result in ret. initGetDeviceInfo reads both fields, so it must follow init.
 * permissionResumeInit reruns init after a ChoiceDialog return.
 */
package com.obvifen.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.X3DListener;

import java.util.UUID;

public class PermissionHelper {
    private static final String TAG = "Permissions";
    private static Context mContext;
    /**
     * Request code sent with the READ_PHONE_STATE request made in init.
     */
    private static int RPSCODE = 111;
    /**
     * Stays -1, the value of PERMISSION_DENIED, until init checks, which happens only on API 23
     * and above; it holds the check result, so a grant made in the system dialog that follows is
     * seen only when init runs again.
     */
    private static int ret=-1;


    /**
     * Budget kept in count_items: an empty value becomes 3, then each call lowers it, 3 to 2 to 1
     * to 0; at 0 the check runs only while all_items is on, otherwise init returns early.
     */
    public static void init(Context context) {

        mContext = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.e(TAG, "buildsdkver<23");
        } else {
            String count = readPreferences(context, "count_items");
            if (count == null || count.equals("")) {
                writePreferences(context, "count_items", "" + 3);
            } else if (count.equals("0")) {
                boolean isOn = PermissionHelper.getPreferenceStatus(context, "all_items");
                if (isOn) {
                } else {
                    Log.e(TAG, "The switch status for batch-permission-dialog has been set to OFF");
                    return;
                }
            } else {
                try {
                    // A non-numeric value makes valueOf throw; the counter is left as it is and
                    // the permission check still runs.
                    int count_int = Integer.valueOf(count);
                    count_int--;
                    writePreferences(context, "count_items", "" + count_int);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG, "Write preference error");
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ret = mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
                Log.e("ret", "ret:" + ret);
                if (ret != PackageManager.PERMISSION_GRANTED) {
                    // The cast means init needs an Activity when the permission is missing; the
                    // outcome goes to that activity with code RPSCODE.
                    Log.e("READ_PHONE_STATE", "READ_PHONE_STATE:start request");
                    ((Activity)mContext).requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},RPSCODE);

                }
            }
        }
    }

    /**
     * All preference helpers share the application context and the PermissionDialog file; a
     * missing key reads as an empty string.
     */
    public static String readPreferences(Context context, String item) {
        SharedPreferences sharedPre = context.getApplicationContext().getSharedPreferences("PermissionDialog", context.MODE_PRIVATE);
        return sharedPre.getString(item, "");
    }

    public static void writePreferences(Context context, String item, String value) {
        SharedPreferences sharedPre = context.getApplicationContext().getSharedPreferences("PermissionDialog", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putString(item, value);
        editor.commit();
    }

    /**
     * A missing or empty entry is saved as YES and reported as on; otherwise it is on only if it
     * trims to exactly YES, so " YES " is on but yes is off.
     */
    public static boolean getPreferenceStatus(Context context, String item) {
        boolean getInfo = true;
        SharedPreferences sharedPre = context.getApplicationContext().getSharedPreferences("PermissionDialog", context.MODE_PRIVATE);
        String temp = sharedPre.getString(item, "");
        if (temp == null || temp.equals("")) {
            SharedPreferences.Editor editor = sharedPre.edit();
            editor.putString(item, "YES");
            editor.commit();
        } else {
            if (temp.trim().equals("YES")) {
                getInfo = true;
            } else {
                getInfo = false;
            }
        }
        return getInfo;
    }

    public static void setPreferenceStatus(Context context, String item, boolean isOn) {
        SharedPreferences sharedPre = context.getApplicationContext().getSharedPreferences("PermissionDialog", context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        if (isOn) {
            editor.putString(item, "YES");
            editor.commit();
        } else {
            editor.putString(item, "NO");
            editor.commit();
        }
    }

    public static void getPermissions(Context mContext, String permissionName, String title, String content, int callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        }
    }

    public static void checkPermissions(Context mContext, String permissionName, String title, String content, int callback, String code) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

        } else {

        }
    }

    public static void checkPermissionsMute(Context mContext, String permissionName, int callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        }
    }

    public static int getPermissionStatus(Context mContext, String permissionName, boolean askIfNotGranted) {
        return 0;
    }

    /**
     * Below API 23 nothing is shown; otherwise confirming opens this app's details page in system
     * settings.
     */
    public static void permissionDenied(Context mContext, String title, String text, boolean showSign) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            X3DListener choiceListener = new X3DListener() {
                @Override
                public void x3dCallback() {
                    String packageName = mContext.getPackageName();
                    Uri packageURI = Uri.parse("package:" + packageName);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                    mContext.startActivity(intent);
                }
            };

            ChoiceDialog.start(mContext, choiceListener, title, text, showSign);
        }
    }

    /**
     * Clearing the flag first makes each ChoiceDialog return trigger one rerun, and that rerun
     * lowers the count_items budget again.
     */
    public static void permissionResumeInit(final Context context) {
        if (ChoiceDialog.resumeFromChoiceDialog) {
            Log.d(TAG, "Run permission checking on resume from ChoiceDialog");
            ChoiceDialog.resumeFromChoiceDialog = false;
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    init(context);
                }
            });
        }
    }

    /**
     * Without a granted check it saves deviceId default and a null imei; the telephony calls use
     * the static mContext, not the parameter.
     */
    public static void initGetDeviceInfo(Context context) {
        String imei=null;
        String deviceid="default";
        Log.e("ret", "initGetDeviceInfo:ret=" + ret);
        if (ret == PackageManager.PERMISSION_GRANTED) {
            //获取imei
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            imei = telephonyManager.getDeviceId();
            // An absent or empty IMEI is replaced by default.
            if(imei==null||imei.equals("")){
                imei="default";
            }
            //获取deviceid
            final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmSerial, androidId;
            tmSerial = tm.getSimSerialNumber();

            androidId = android.provider.Settings.Secure.getString(mContext.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            if ((androidId != null) && (tm.getDeviceId() != null) && (tmSerial != null)) {
                // High bits are the Android ID hash; low bits put the device ID hash in the upper
                // half, ORed with the SIM serial hash. Any null among the three leaves deviceid as
                // default.
                UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tm.getDeviceId().hashCode() << 32) | tmSerial.hashCode());
                if(deviceUuid.toString()==null||deviceUuid.toString().equals("")){
                    deviceid="default";
                }
                else{
                    deviceid=deviceUuid.toString();
                }
            }
        }


        // Saved in a preferences file named after the package, apart from the PermissionDialog
        // file.
        SharedPreferences sharedPreferences=context.getSharedPreferences(context.getPackageName(),Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putString("deviceId",deviceid);
        editor.putString("imei",imei);
        editor.commit();
    }
}
