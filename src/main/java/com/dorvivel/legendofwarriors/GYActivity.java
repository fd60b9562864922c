/*
 * Hosts the game screen and ties it to the app object and the outside SDKs. onCreate registers the
 * activity with GYApplication, sets up the native bridge and user system, initialises GYSDK, then
 * announces the load and turns on drawing. The lifecycle callbacks pass each event on to GYSDK,
 * CCSdk and FlowerCollector. onPause undoes onResume's calls in reverse order.
 */
package com.dorvivel.legendofwarriors;

import android.content.Intent;
import android.os.Bundle;

import com.valnetec.sdk.CCSdk;
import com.veltevio.GYBaseActivity;
import com.veltevio.jni.usersystem.UserSystemManager;
import com.veltevio.utils.Constants;
import com.guangyu.hxty.libvoice.SpeechReconize;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.usersystem.LogUtil;
import com.iflytek.sunflower.FlowerCollector;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxNotificationCenter;

public class GYActivity extends GYBaseActivity implements Constants {

	private Boolean hasDestroy = false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first: GYApplication uses this activity as the context for its quit dialog and
		// as the activity it finishes when the game closes.
		GYApplication.getInstance().setActivity(this);
		//设置应用代理
		Cocos2dxHelper.setAppDelegate(GYApplication.getInstance());
		//指定cocos2d中的文件路径
		Cocos2dxHelper.sMainAcvityPath = this.getClass().getPackage().getName();
		//初始化系统服务
		try {
			// A load failure is only printed, so startup still goes on to GYSDK and the loader
			// event.
			UserSystemManager.sharedInstance().load(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		GYSDK.getInstance().onCreate(this);


		// Sent only once the user system and GYSDK are set up. Drawing is switched on as the very
		// last step.
		Cocos2dxNotificationCenter.getInstance().dispatchEvent("NATIVE_LOADER_FINISH");
		getGLSurfaceView().getRendener().setDrawValid(true);
	}

	/**
	 * onResume unboxes this Boolean, so passing null would throw there.
	 */
	public void setDestroy(Boolean hasDestroy) {
		this.hasDestroy = hasDestroy;
	}
	
	@Override   //开始
	protected void onStart() {
		super.onStart();
		LogUtil.showLog("onStart");
	}
	@Override   //重新开始
	protected void onRestart() {
		super.onRestart();
		LogUtil.showLog("onRestart");
	}
	@Override   //恢复
	protected void onResume() {
		super.onResume();
		LogUtil.showLog("onResume");
		GYSDK.getInstance().onResume(this);
		CCSdk.onResume(this);
		FlowerCollector.onResume(this);
		FlowerCollector.onPageStart(GYActivity.class.getSimpleName());
		if (!hasDestroy) {}
	}
	@Override   //暂停（覆盖新的Activity时）
	protected void onPause() {
		LogUtil.showLog("onPause");

		// Page tracking is ended before FlowerCollector pauses, which mirrors onResume, where the
		// page is started after it resumes.
		FlowerCollector.onPageEnd(GYActivity.class.getSimpleName());
		FlowerCollector.onPause(this);
		CCSdk.onPause(this);
		GYSDK.getInstance().onPause(this);
		super.onPause();
	}
	@Override   //停止（覆盖新的Activity完全用它）
	protected void onStop() {
		super.onStop();
	}
	@Override   //完全终止
	protected void onDestroy() {
		LogUtil.showLog("onDestroy");

		// 退出时释放连接
		// The speech connection is released before super.onDestroy, while GYSDK is notified after
		// it.
		SpeechReconize.getInstance().onDestroy();

		super.onDestroy();
		GYSDK.getInstance().onDestroy(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is given to both SDKs after the framework has handled it.
		GYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		CCSdk.onActivityResult(requestCode, resultCode, data);
	}
	@Override   //聚焦更改
	public void onWindowFocusChanged(boolean hasFocus) {
		LogUtil.showLog("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
	}
}
