/*
 * Keeps the process-wide application object as a static singleton, loads two native libraries when
 * the class loads, and at startup sets up crash reporting, the speech utility and four GYSDK
 * analysers. As the native engine's app delegate, it handles the back key. It debounces presses
 * and shows a quit dialog on the activity set by setActivity. Confirming starts a timer whose
 * ticks are sent to a Handler. The first tick moves push notifications to the background, and the
 * ninth finishes the activity and kills the process. It also stores login-related flags for other
 * code.
 */
package com.dorvivel.legendofwarriors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.veltevio.jni.notification.PushNotificationCenter;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.coco.analysis.AppsFlyerAnalysis;
import com.pelvero.GYSDK.coco.analysis.CocoAnalysis;
import com.pelvero.GYSDK.facebook.analysis.FacebookAnalysis;
import com.pelvero.GYSDK.coco.analysis.FirebaseAnalysis;
import com.pelvero.usersystem.LogUtil;
import com.iflytek.cloud.Setting;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxBaseAppInterface;

public class GYApplication extends Application implements Cocos2dxBaseAppInterface{
	
	static {
		// Loaded in the static initializer, so the native code is present before any instance
		// exists or any native call is made.
		System.loadLibrary("guangyu");  //字符串要写名打包后so文件名字
		System.loadLibrary("ilbc");  //字符串要写名打包后so文件名字
	}
	
	public GYApplication()
	{
		super();
		Log.e("pelvero", "GYApplication");
		// Set in the constructor so that getInstance returns the object the system created, even
		// before onCreate runs.
		s_instance = this;
	}
	
	public void onCreate(){
		super.onCreate();
		Log.e("pelvero", "onCreate");
		s_instance = this;
		String appId = "YOUR_BUGLY_APP_ID";
		boolean isDebug = false;

		CrashReport.initCrashReport(getApplicationContext(), appId, isDebug);

		// 设置你申请的应用appid
		SpeechUtility.createUtility(s_instance, "appid=YOUR_IFLYTEK_APP_ID");

	    // 日志打印
		Setting.setShowLog(false);
		
		// These are registered here because Application.onCreate runs before any activity, so the
		// analysers exist before GYActivity passes its callbacks to GYSDK.
		GYSDK.getInstance().registerAnalyser(AppsFlyerAnalysis.class);
		GYSDK.getInstance().registerAnalyser(CocoAnalysis.class);
		GYSDK.getInstance().registerAnalyser(FirebaseAnalysis.class);
		GYSDK.getInstance().registerAnalyser(FacebookAnalysis.class);
		
		
		// Created in onCreate, so it is bound to the main thread's looper. The timer ticks
		// therefore reach the UI on the main thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == CLOSE_GAME) {
					// Counts CLOSE_GAME ticks. With a 60 ms delay and a 100 ms period, tick 1
					// arrives after about 60 ms and tick 9 after about 60 + 8×100 = 860 ms.
					++closeTicks;
					switch (closeTicks) {
					case 1:
						LogUtil.showLog("延时60毫秒启动推送");
						PushNotificationCenter.getInstance().switchToBackstage();
						break;
					case 9:
						// Cancelling the task and resetting the count stops any further ticks from
						// restarting the sequence.
						if (null != mTimerTask) {
							mTimerTask.cancel();
							mTimerTask = null;
						}
						closeTicks = 0;
						LogUtil.showLog("延时800毫秒关闭游戏");

						// Depends on setActivity having been called. Otherwise mActivity is null
						// here.
						if (false == mActivity.isFinishing()) {
							mActivity.finish();
						}

						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0);
						break;
					default:
						break;
					}
				}
			}
		};
	}
	
	private long lastBackTime = 0;
	private Activity mActivity = null;
	protected void showDialog() {
        // The builder needs an activity context, so setActivity must have been called before the
        // back key reaches this.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage("Are you sure to quit？");
        builder.setTitle("Hint");
        builder.setPositiveButton("Confirm",new android.content.DialogInterface.OnClickListener()
 		{
 			@Override
 			public void onClick(DialogInterface dialog,int which)
 			{
 				dialog.dismiss();
 				LogUtil.showLog("退出游戏");
 		        // A task from an earlier confirm is cancelled, so only one close sequence is ever
 		        // running.
 		        if (null != mTimerTask) {
 		        	mTimerTask.cancel();
 		        	mTimerTask = null;
 		        }
 		        // onKeyDown checks this flag, so no further dialog opens once a close has begun.
 		        hasClosed = true; //标志位，点了关闭以后就不能打开了
 		        mTimerTask = new TimerTask() {					
					@Override
					public void run() {
						// The task runs on the Timer's own thread, so it only posts a message and
						// leaves the UI work to mHandler.
						Message msg = new Message();
						msg.what = CLOSE_GAME;
						mHandler.sendMessage(msg);
					}
				};
				
				(new Timer()).schedule(mTimerTask, 60, 100); 
			}
		});
		 builder.setNegativeButton("Cancel",new android.content.DialogInterface.OnClickListener()
		{
			 @Override
			 public void onClick(DialogInterface dialog,int which)
			 {
				 dialog.dismiss();
			 }
		});
		 builder.create().show();
	}
	@Override
	public void beforeDestroy() {

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
		// Back presses are debounced against the last press that opened the dialog. For example,
		// with lastBackTime at 1000, a press at 1300 (300 < 500) is consumed, while a press at
		// 1600 shows the dialog and becomes the new lastBackTime.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			long currentTime = SystemClock.uptimeMillis();
			if(currentTime - lastBackTime < 500){
				Log.e ("cocos2d-x debug(java)", "点太快了!");
				return true;
			}
			else{
				if(hasClosed == true){
					LogUtil.showLog("已经选择了关闭");
					return true;
				}
				lastBackTime = currentTime;
				showDialog();
			}
			
		}
		// Returns false for other keys, and also after the dialog has been shown.
		return false;
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
		// Every key-up is reported as handled.
		return true;
	}
	
	static GYApplication	s_instance;

	/**
	 * 获得应用实例
	 */
	public static GYApplication getInstance()
	{
		Log.e("pelvero", "getInstance");
		// Builds an instance only if none has been recorded. Normally the constructor has already
		// set s_instance.
		if(s_instance == null){
			s_instance = new GYApplication();
		}
		return s_instance;
	}
	
	public void setActivity(Activity activity){
		mActivity = activity;
	}

	private int closeTicks = 0;
	private int CLOSE_GAME = 98765;
	private TimerTask mTimerTask;
	private Handler mHandler = null;
	private boolean hasClosed = false;
	/**
	 * Stores flags and the last account value for other code. The defaults are true, false and an
	 * empty string.
	 */
	private boolean firstLogin = true;
	private boolean bindEmail = false;
	private String lastCoco = "";

	public void setFirstLogin(boolean isFirstLogin) {
		this.firstLogin = isFirstLogin;
	}
	public boolean isFirstLogin() {
		return  firstLogin;
	}


	public void setBindEmail(boolean isBind) {
		this.bindEmail = isBind;
	}
	public boolean isBindEmail() {
		return  bindEmail;
	}
	public void setLastCoco(String coco) {
		this.lastCoco = coco;
	}
	public String  getLastCoco() {
		return  lastCoco;
	}



}
