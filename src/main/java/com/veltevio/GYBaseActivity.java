/*
 * Runs the Cocos2d-x game activity: it sets the resource directory from a manifest prefix, and it
 * waits for the NATIVE_LOADER_FINISH notification before it calls realInit, which builds the
 * shared handler and push setup. Picture selection runs as a chain of messages on the static
 * sHandler. onActivityResult posts an album or camera result, the handler shows sCropDialog and
 * starts a CropThread, the thread posts MSG_CROP_SHOULD_START one second later, and
 * CameraManager.resizeOrCrop then gets sCropUri. The crop result then arrives as
 * MSG_CROP_CALLBACK, which calls capturedNotify. sHandler is assigned only in realInit, so these
 * messages can be posted only after native loading has finished.
 */
package com.veltevio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import audio.JoyAudioLibJNIWrapper;

import com.veltevio.jni.camera.CameraManager;
import com.veltevio.jni.notification.PushNotificationCenter;
import com.veltevio.utils.Constants;
import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.MemoryInfoHelper;
import com.veltevio.utils.ResourceUtils;
import com.veltevio.utils.UtilsHelper;

import java.lang.reflect.Method;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxNotificationCenter;

/**
 * base activity
 */
@SuppressLint("HandlerLeak")
public class GYBaseActivity extends Cocos2dxActivity implements Constants
{
    /**
     * Message codes of the one Handler sHandler, sent by onActivityResult for the request codes 997
     * to 999 and by the crop flow, so they must stay distinct from each other.
     */
    protected static final int MSG_PHOTO_ALBUM_CALLBACK = 1;
    protected static final int MSG_CAMERA_CALLBACK = 2;
    protected static final int MSG_CROP_CALLBACK = 3;
    protected static final int MSG_CROP_SHOULD_START = 4;

    private UtilsHelper mUtilsHelper;
    /**
     * Assigned to this activity in onCreate before anything else reads it, and returned by both
     * static getters.
     */
    protected static Context sContext;
    /**
     * Assigned only by initHandler during realInit, so it stays null until the native loader has
     * finished.
     */
    public static Handler sHandler;

    /**
     * Holds the album Uri for the pending crop, or null after a camera snap, and is read when
     * MSG_CROP_SHOULD_START arrives.
     */
    private static Uri sCropUri = null;
    /**
     * Created in initHelpers, shown while a CropThread waits, and dismissed on both
     * MSG_CROP_SHOULD_START and MSG_CROP_CALLBACK.
     */
    private static ProgressDialog sCropDialog = null;
    private boolean isAppForeground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the meta-data lookup below, because that lookup goes through sContext.
        sContext = this;
        // This must run in onCreate, because onResume and onDestroy use the mUtilsHelper it
        // creates.
        initHelpers();

        // set custom path for resource
        String gameName = null;
        try 
        {
              // metaData is null when the manifest declares no meta-data, and gameName then stays
              // null.
              Bundle metaData = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
                      PackageManager.GET_META_DATA).metaData;
              gameName = (metaData == null) ? null : metaData.getString("DIR_PREFIX");
        } 
        catch (PackageManager.NameNotFoundException e) 
        {
             e.printStackTrace();
        }

        if(gameName == null)
        {
        	gameName = "gygame";
        	Log.e("cocos2d-x (java)---1 ", "没找到前缀，默认用gygame");
        }
        
        Log.e("cocos2d-x (java)路径:  " , String.format("%s_%s_res", gameName, this.getPackageName()));
        // With the default prefix, the directory name is "gygame_", then the package name, then
        // "_res".
        Cocos2dxHelper.setResourceDirname(String.format("%s_%s_res", gameName, this.getPackageName()));
        
        //addEventListener
        try
        {
            // getMethod finds only public methods, so realInit must stay public and take no
            // arguments, or it is never registered and handler and push setup never happen.
            Method method = GYBaseActivity.class.getMethod("realInit");
            Cocos2dxNotificationCenter.getInstance().addEventListener(this, "NATIVE_LOADER_FINISH", method);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
    }
    
    @Override
    public void realInit()
    {
        // Native helpers start first, then the superclass init runs, and only then are sHandler
        // and push created.
        mUtilsHelper.initNative();

        super.realInit();
        initHandler();
        initPush();
    }

    private void initHelpers()
    {

        JoyAudioLibJNIWrapper.sharedInstance().initFromJava(this);
        MemoryInfoHelper.initFromJava(this);
        CameraManager.initFromJava(this);
        LanguageHelper.initFromJava(this);
        mUtilsHelper = new UtilsHelper(this);
        sCropDialog = new ProgressDialog(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        mUtilsHelper.onResume();
        //停止推送通知
        PushNotificationCenter.toStopNotification(sContext);       
    }

    @Override
    protected void onPause()
    {
        super.onPause();
       
    }

    @Override
    protected void onStop() 
    {
        super.onStop();
        //切换到后台
        PushNotificationCenter.getInstance().switchToBackstage();            
    }

  
    @Override
    protected void onDestroy()
    {
        mUtilsHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("pelvero", "requestCode = " + requestCode + " | data == null? " + (data == null));
        switch (requestCode)
        {
            case 997: // photo album
                Message msg = new Message();
                msg.what = MSG_PHOTO_ALBUM_CALLBACK;
                msg.arg1 = resultCode;
                // The data Intent is null when the picker returns nothing, such as on cancel, so
                // the message then carries a null Uri.
                msg.obj = (data == null) ? null : data.getData();
                sHandler.sendMessage(msg);
                break;
            case 998: // camera snap
                // A camera result carries no Uri; the handler resets sCropUri to null for this
                // path.
                msg = new Message();
                msg.what = MSG_CAMERA_CALLBACK;
                msg.arg1 = resultCode;
                sHandler.sendMessage(msg);
                break;
            case CameraManager.REQUEST_CROP: // resize / crop
                sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
                break;
            default:
                break;
        }
    }

    public void afterResize()
    {
        // Posts the same message as the REQUEST_CROP result, so a resize that finishes without an
        // activity result still dismisses the dialog and notifies CameraManager.
        sHandler.sendEmptyMessage(MSG_CROP_CALLBACK);
    }

	/**
	 *Desc:判断app是否处于前台 
	 * */
    public boolean isAppOnForeground() 
    {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
 
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, and a null list counts as not in the foreground.
        if (appProcesses == null)
            return false;
 
        for (RunningAppProcessInfo appProcess : appProcesses) 
        {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) 
            {
                return true;
            }
        }

        return false;
    }
    
    /**
     * Waits 1000 ms off the main thread so the progress dialog shows before cropping starts; if
     * interrupted it posts nothing, and cropping never starts.
     */
    public class CropThread extends Thread
    {
        @Override
        public void run()
        {
            try 
            {
                sleep(1000);
                sHandler.sendEmptyMessage(MSG_CROP_SHOULD_START);
            }
            catch (InterruptedException e) 
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 获得上下文
     * @return
     */
    public static Context getStaticContext()
    {
    	 return sContext;
    }
    
    /**
     * 获得上下文
     * @return
     */
    public static Context getContext()
    {
    	return sContext;
    }
    
    
    /**
     * 初始化 handler
     */
    private void initHandler()
    {
        // Handler() binds to the Looper of the thread that calls realInit, and every message below
        // runs on that thread.
        sHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_PHOTO_ALBUM_CALLBACK:
                        // arg1 holds the activity resultCode, so only RESULT_OK (-1) continues; a
                        // cancel with code 0 shows the failure toast ending in "(0)".
                        if (msg.arg1 == Activity.RESULT_OK)
                        {
                        	sCropUri = (Uri) msg.obj;
                            if(sCropUri != null) {
                            	Log.e("cocos2d-x debug", "Uri info:  = " + String.valueOf(sCropUri));
                            }
                        	sCropDialog.show();
                        	new CropThread().start(); 
                        }
                        else
                        {
                            UtilsHelper.makeToast(LanguageHelper.getString(ResourceUtils.getStringId(
                                    GYBaseActivity.this, "gy_camera_select_failed")) + "(" + msg.arg1 + ")", Toast.LENGTH_LONG);
                        }
                        break;
                    case MSG_CAMERA_CALLBACK:
                        if (msg.arg1 == Activity.RESULT_OK)
                        {
                        	// The camera path clears any Uri left over from an earlier album pick,
                        	// so resizeOrCrop gets null.
                        	sCropUri = null;
                        	sCropDialog.show();
                        	new CropThread().start();
                        }
                        else
                        {
                            UtilsHelper.makeToast(LanguageHelper.getString(ResourceUtils.getStringId(
                                    GYBaseActivity.this, "gy_camera_snap_failed")) + "(" + msg.arg1 + ")", Toast.LENGTH_LONG);
                        }
                        break;
                    case MSG_CROP_CALLBACK:
                    	// Dismisses the dialog first, then tells CameraManager that the picture is
                    	// ready.
                    	sCropDialog.dismiss();
                    	Log.e("cocos2d-x debug", "handling MSG_CROP_CALLBACK");
                        CameraManager.capturedNotify();
                        break;
                    case MSG_CROP_SHOULD_START:
                    	sCropDialog.dismiss();
                    	// Passes the Uri saved by the album or camera case that started this
                    	// CropThread.
                    	CameraManager.resizeOrCrop(sCropUri);
                        break;
                    default:
                        break;

                }
            }
        };
    }
    
    /**
     * Registers the push center as the Cocos2dx push delegate, then gives it this activity as its
     * context.
     */
    public void initPush()
    {
        PushNotificationCenter pushCenter = PushNotificationCenter.getInstance();
        Cocos2dxHelper.setPushDelegate(pushCenter);
        pushCenter.setContext(this);        
    }
}
