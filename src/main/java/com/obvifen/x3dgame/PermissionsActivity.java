/*
 * Full-screen splash activity that gates entry to MainActivity on three permissions. Each onResume
 * from API 23 checks READ_PHONE_STATE, then WRITE_EXTERNAL_STORAGE, then CAMERA, and for the first
 * one missing waits 500 ms and shows either a ConfirmDialog whose confirm asks the system for it,
 * or, when canAsk is false, a ChoiceDialog leading to the app's settings page.
 * onRequestPermissionsResult updates canAsk after a denial, and the activity resumes once the
 * system dialog or settings page closes, so the chain is checked again. When all three are
 * granted, or below API 23, it opens MainActivity and finishes.
 */
package com.obvifen.x3dgame;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvifen.x3dgame.lib.ChoiceDialog;
import com.obvifen.x3dgame.lib.ConfirmDialog;
import com.obvifen.x3dgame.lib.X3DListener;
import com.obvifen.x3dgame.lib.X3DResUtil;

import java.io.IOException;
import java.io.InputStream;

public class PermissionsActivity extends Activity {

    private static final String TAG = "PermissionsActivity";
    /**
     * Request codes for the three single-permission requests; onRequestPermissionsResult maps each
     * back to its permission.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 555;
    private static final int PERMISSION_READ_PHONE_STATE = 666;
    private static final int PERMISSION_CAMERA = 777;
    /**
     * Holds this activity; the dialog helpers and the delayed runnables take it as their context.
     */
    private Context permissionContext = null;
    private static final int REQUEST_CODE_OVERLAY_PERMISSION = 333;
    private ImageView mImageView;
    /**
     * One flag for all three permissions, changed only on a denial: the latest denial's rationale
     * result decides whether the next missing permission gets a ConfirmDialog or a ChoiceDialog.
     */
    private boolean canAsk = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionContext = this;
        // Window features must be requested before setContentView, so this precedes the layout
        // inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater inflate = LayoutInflater.from(this);
        Resources resources = getResources();
        // Layout and view ids are looked up by name at run time, so permissions_layout and
        // permissionImageView must exist in this package's resources.
        View contentView = inflate.inflate(resources.getIdentifier("permissions_layout", "layout", getPackageName()), null);
        setContentView(contentView);

        InputStream open = null;
        // If the splash asset cannot be opened, the error is only printed and open stays null.
        try {
            open = getAssets().open("bin/Data/splash.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mImageView = contentView.findViewById(resources.getIdentifier("permissionImageView", "id", getPackageName()));
        Bitmap bitmap = BitmapFactory.decodeStream(open);
        // The stream is closed only after decodeStream has used it.
        if (open != null) {
            try {
                open.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Each request asks for one permission, so only the first result is checked; a
            // cancelled request gives an empty array and counts as denied.
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Storage Permission Granted");
                } else {
                    Log.d(TAG, "Storage Permission Denied");
                    // After a denial, false here means the system will not show the request again,
                    // which switches onResume to the settings dialog.
                    canAsk = ((Activity) permissionContext).shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    Log.d(TAG, "canAsk = " + canAsk);
                }
                return;
            }
            case PERMISSION_READ_PHONE_STATE: {
                // Same first-result rule as the storage case; a denial stores the phone state
                // rationale answer in canAsk.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "Storage Permission Granted");
                } else {
                    Log.d(TAG, "Storage Permission Denied");
                    canAsk = ((Activity) permissionContext).shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
                    Log.d(TAG, "canAsk = " + canAsk);
                }
                break;
            }
            case PERMISSION_CAMERA: {

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "PERMISSION_CAMERA Permission Granted");
                    } else {
                        Log.d(TAG, "PERMISSION_CAMERA Permission Denied");
                        // canAsk now reflects the camera rationale, overwriting any value left by
                        // an earlier denial.
                        canAsk = ((Activity) permissionContext).shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                        Log.d(TAG, "canAsk = " + canAsk);
                    }
                    break;
                }
        }
    }

    /**
     * The dialog texts come from string resources found by name; confirming requests the
     * permission on mContext, which must be an Activity, with the matching code.
     */
    public void requireStoragePermission(Context mContext) {
        X3DListener ConfirmListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                ((Activity) mContext).requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_WRITE_EXTERNAL_STORAGE);
            }
        };

        ConfirmDialog.start(mContext, ConfirmListener,
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.WRITE_EXTERNAL_STORAGE.title")),
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.WRITE_EXTERNAL_STORAGE.desc")));
    }

    /**
     * Same flow as the storage request, for READ_PHONE_STATE under code 666.
     */
    public void requireReadPhoneStatePermission(Context mContext) {
        X3DListener ConfirmListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                ((Activity) mContext).requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_READ_PHONE_STATE);
            }
        };

        ConfirmDialog.start(mContext, ConfirmListener,
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.READ_PHONE_STATE.title")),
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.READ_PHONE_STATE.desc")));
    }
    /**
     * Same flow for CAMERA under code 777.
     */
    public void requirecameraPermission(Context mContext) {
        X3DListener ConfirmListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                ((Activity) mContext).requestPermissions(
                        new String[]{Manifest.permission.CAMERA},
                        PERMISSION_CAMERA);
            }
        };

        ConfirmDialog.start(mContext, ConfirmListener,
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.CAMERA.title")),
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.CAMERA.desc")));
    }
    /**
     * Used when storage may no longer be requested: confirming opens this app's details page in
     * system settings through a package: URI.
     */
    public void denyPermissionChoice(Context mContext){
        X3DListener choiceListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                String packageName = mContext.getPackageName();
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        packageURI);
                mContext.startActivity(intent);
            }
        };
        // The title resource is shared by all settings dialogs; only the message differs per
        // permission.
        ChoiceDialog.start(mContext, choiceListener, mContext.getString(X3DResUtil.getStringId(mContext, "permission.denied.title")),
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.WRITE_EXTERNAL_STORAGE.denied")), false);
    }
 /**
  * Camera variant of the settings dialog, with the CAMERA denied text.
  */
 public void denycameraPermissionChoice(Context mContext){
        X3DListener choiceListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                String packageName = mContext.getPackageName();
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        packageURI);
                mContext.startActivity(intent);
            }
        };
        ChoiceDialog.start(mContext, choiceListener, mContext.getString(X3DResUtil.getStringId(mContext, "permission.denied.title")),
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.CAMERA.denied")), false);
    }

   /**
    * Phone state variant of the settings dialog.
    */
   public void denyReadPhoneStatePermissionChoice(Context mContext){
        X3DListener choiceListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                String packageName = mContext.getPackageName();
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        packageURI);
                mContext.startActivity(intent);
            }
        };
        ChoiceDialog.start(mContext, choiceListener, mContext.getString(X3DResUtil.getStringId(mContext, "permission.denied.title")),
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.READ_PHONE_STATE.denied")), false);
    }
    public void denysmsPermissionChoice(Context mContext){
        X3DListener choiceListener = new X3DListener() {
            @Override
            public void x3dCallback() {
                String packageName = mContext.getPackageName();
                Uri packageURI = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        packageURI);
                mContext.startActivity(intent);
            }
        };
        ChoiceDialog.start(mContext, choiceListener, mContext.getString(X3DResUtil.getStringId(mContext, "permission.denied.title")),
                mContext.getString(X3DResUtil.getStringId(mContext, "permission.SEND_SMS.denied")), false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Runtime permissions start at API 23; earlier versions grant them at install, so the game
        // opens at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.d(TAG, "Android API Level<23. Directly goMainActivity");
            goMainActivity();
        } else {
            // Order matters: only the first missing permission is handled per resume, and the next
            // is checked on the resume that follows its dialog.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // canAsk is read when the 500 ms delay ends, not when the runnable is
                        // posted.
                        if (canAsk) {
                            Log.d(TAG, "READ_PHONE_STATE Permission is not granted: start requiring");
                            requireReadPhoneStatePermission(permissionContext);
                        } else {
                            Log.d(TAG, "User set No Longer Ask. Have to make a choice.");
                            denyReadPhoneStatePermissionChoice(permissionContext);
                        }
                    }
                }, 500);
            } else if (
                    ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                // Example: phone state granted and storage denied with don't-ask-again sets canAsk
                // false, so on the next resume this branch shows the settings dialog instead of a
                // request.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (canAsk) {
                            Log.d(TAG, "WRITE_EXTERNAL_STORAGE Permission is not granted: start requiring");
                            requireStoragePermission(permissionContext);
                        } else {
                            Log.d(TAG, "User set No Longer Ask. Have to make a choice.");
                            denyPermissionChoice(permissionContext);
                        }
                    }
                }, 500);
            }else if(
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED){
            // Same pattern for CAMERA; if canAsk is still false from an earlier denial of another
            // permission, camera goes straight to its settings dialog.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (canAsk) {
                        Log.d(TAG, "WRITE_EXTERNAL_STORAGE Permission is not granted: start requiring");
                        requirecameraPermission(permissionContext);
                    } else {
                        Log.d(TAG, "User set No Longer Ask. Have to make a choice.");
                        denycameraPermissionChoice(permissionContext);
                    }
                }
            }, 500);
            }else{
                // Reached only when phone state, storage and camera are all granted.
                Log.d(TAG, "Storage Permission has already been granted.");
                goMainActivity();
            }
        }
    }

    private void goMainActivity() {
        Log.d(TAG, "goMainActivity");
        Intent intent = new Intent(this, MainActivity.class);
        // Turning off the transition after startActivity hides the switch from splash to game, and
        // finish removes this activity so back does not return to it.
        startActivity(intent);

        ((Activity) permissionContext).overridePendingTransition(0, 0);
        finish();
    }
}
