/*
 * Headless fragment that, on creation, asks for READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE and
 * READ_EXTERNAL_STORAGE under code 666. The result is sorted per permission into the static
 * mPermissionMap, a warning dialog appears if any entry is not granted, and the callback set by
 * init then runs whether or not the dialog shows. init must be called before the result arrives,
 * since callback is dereferenced without a check.
 */
package com.obvifen.platinfo.api;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PerFragment extends Fragment {

    /**
     * Codes: 0 granted, 1 denied with a rationale still allowed, 2 denied with none. Being static,
     * entries from earlier instances stay and count in the warning check.
     */
    private  static Map<String, Integer> mPermissionMap = new HashMap<>();
    //权限设置 true:强制必须设置， false:不强制
    private  boolean isForce = true;
    //操作回调
    private Runnable callback = null;
    private static int count;
    public void init(Runnable callback,boolean force){
        this.callback = callback;
        this.isForce = force;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("wutest", "fragment 调用权限");
        //获取相关权限

        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        requestPermissions(permissionList.toArray(new String[permissionList.size()]), 666);
    }
   
    /**
     * 授权结果之后进入该方法
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 666:
                // Rationale flags are read at result time, where false after a denial means the
                // system will not show the request again.
                boolean[] showRequestPermission = new boolean[permissions.length];
                for (int i = 0; i < permissions.length; i++) {
                    showRequestPermission[i] = shouldShowRequestPermissionRationale(permissions[i]);
                }
                //这里会进入自定义回调方法
                onRequestPermissionsResult(permissions, grantResults, showRequestPermission);
                break;
        }
    }

    /**
     * 授权结果
     * @param permissions
     * @param grantResults
     * @param showRequestPermission
     */
    void onRequestPermissionsResult(String[] permissions, int[] grantResults,
                                    boolean[] showRequestPermission) {
        int count = permissions.length;
        for (int i = 0; i < count; i++) {
            //如果被拒绝
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Example: storage denied with a rationale is stored as 1, phone state denied with
                // don't-ask-again is stored as 2.
                if (showRequestPermission[i]) {
                    //任何权限被拒绝，标记该权限的不在提醒为false，只要有一个被设置不再提醒，则该值为false
                    mPermissionMap.put(permissions[i], 1);
                } else {
                    //任何权限被拒绝，标记该权限的不在提醒为true，只要有一个被设置不再提醒，则该值为true
                    mPermissionMap.put(permissions[i], 2);
                }
            } else {
                //权限同意,标记该权限为同意
                mPermissionMap.put(permissions[i], 0);
            }
        }
        //如果有任何权限被拒绝，则显示拒绝之后的弹窗，否则做自己的操作。
        for (String key : mPermissionMap.keySet()) {
            // Every key holds a value, so unboxing cannot meet null; the break shows at most one
            // dialog.
            if (mPermissionMap.get(key) != 0) {
                showWaringDialog();
                break;
            }
        }

        // The dialog does not block, so the callback runs right after it is shown.
        callback.run();
    }
    /**
     * 弹出警告弹窗
     */
    private void showWaringDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("警告！")
                .setMessage("请前往设置->应用->权限中打开相关权限，部分功能可能无法正常运行！")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("wutest", "click");
                        // Only with force on does confirming lead to the settings screen;
                        // otherwise the dialog just closes.
                        if (isForce) {
                            getjump();
                        }
                    }
                }).show();
    }
    private void getjump() {
        Log.e("wutest", "jump permission");
        JumpPermissionManagementHelper.GoToSetting(getActivity());
    }
}
