/*
 * Game entry activity: on creation init runs before initGetDeviceInfo, which needs the context and
 * result init stores, then the platform SDK is wired; each resume may rerun init after a
 * ChoiceDialog.
 */
package com.obvifen.x3dgame;

import android.os.Bundle;

import com.obvifen.lib.PermissionHelper;
import com.obvifen.platform.PlatformSdk;
import com.obvifen.x3dgame.lib.PlatformHelper;

public class MainActivity extends X3DGameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//初始化权限等
		PermissionHelper.init(this);
		PermissionHelper.initGetDeviceInfo(this);
		
		//初始化平台SDK接口并与游戏交互通信
		PlatformHelper.init(new PlatformSdk(this), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		PermissionHelper.permissionResumeInit(this);
		
	}
}
