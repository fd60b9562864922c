/*
 * Moves calls from static entry points onto a Handler thread, and moves results back to the native
 * side. Each static method packs its arguments into a Bundle and posts a message whose what is the
 * ordinal of a JoyAudioNativeInterface constant. handleMessage turns that ordinal back into the
 * constant and calls JoyAudioLib or the SpeechReconize recognizer. NativeNotify queues each result
 * onto the cocos2d-x GL thread and calls the matching native method there. initFromJava must run
 * before any message is handled, since it sets the activity, notifier and recognizer the handlers
 * use.
 */
package audio;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.veltevio.jni.usersystem.ProductInfo;
import com.veltevio.utils.UtilsHelper;
import com.guangyu.hxty.libvoice.SpeechReconize;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;

public class JoyAudioLibJNIWrapper extends Handler implements JoyAudioConfig {
    static private JoyAudioLibJNIWrapper sWrapper = null;

    /**
     * The no-argument Handler constructor binds the singleton to the looper of the thread that
     * makes the first call, and every later message is handled on that thread.
     */
    static public JoyAudioLibJNIWrapper sharedInstance() {
        if (sWrapper == null) {
            sWrapper = new JoyAudioLibJNIWrapper();
        }
        return sWrapper;
    }

    static Activity sActivity;

    protected static void invokeMainThreadMethod(
            JoyAudioNativeInterface methodID, Bundle methodParams) {
        Message msg = sharedInstance().obtainMessage();
        // handleMessage indexes values() with what, so only ordinals may be sent; any other number
        // throws ArrayIndexOutOfBoundsException.
        msg.what = methodID.ordinal();
        msg.obj = methodParams;
        sharedInstance().sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        JoyAudioNativeInterface methodID = JoyAudioNativeInterface.values()[msg.what];
        // Null for the stop and play calls, whose cases never read it.
        Bundle content = (Bundle) msg.obj;
        switch (methodID) {
        case kJoyAudioNativeInit:
            String upUrl = content.getString("upUrl");
            String downUrl = content.getString("downUrl");
            String gameVer = content.getString("gameVer");
            String agentCode = content.getString("agentCode");
            // The channel passed on joins the channel ID and the agent code with "#", for example
            // "12" and "A3" give "12#A3".
            String newChannel = UtilsHelper.getChannelID() + "#" + agentCode;
            JoyAudioLib.init(sNativeNotify, sActivity, upUrl, downUrl, gameVer,
                    newChannel);

            break;
        case kJoyAudioNativeStartRecord:
            String fullPath = content.getString("fullPath");
            // Recording here goes through the recognizer rather than JoyAudioLib.startRecord; when
            // a VOICE_RECONIZE_COMPLETE message arrives, the file at the recognizer's path is
            // encoded by JoyAudioLib.stopRecordNew.
            reconize.starListening(fullPath);
            break;
        case kJoyAudioNativeStopRecord:
            reconize.stopListening();
            break;
        case kJoyAudioNativeStartPlay:
            JoyAudioLib.startPlay();
            break;
        case kJoyAudioNativeStopPlay:
            JoyAudioLib.stopPlay();
            break;
        case VOICE_RECONIZE_COMPLETE:
        	String strRecReason = content.getString("strRecReason");
        	String voiceContent = content.getString("content");
        	// The Bundle must carry a non-null strRecReason, since stopRecordNew calls equals on
        	// it; an empty reason turns the recognized content into the success message.
        	JoyAudioLib.stopRecordNew(reconize.getFullPath(), strRecReason, voiceContent);
        	break;
        default:
        	Log.e("JoyAudio", "unsupported method: " + methodID.name());
        	break;
        }
    }

    /**
     * Record and play results come from JoyAudioLib worker threads; queueEvent moves each call
     * onto the GL rendering thread before the native method runs.
     */
    public static class NativeNotify implements ProcessResultNotify {
        @Override
        public void RecordStatusNotify(final boolean recOK, final String reason) {
            GLSurfaceView view = Cocos2dxActivity.getGLView();
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeRecordStatusNotify(recOK, reason);
                }
            });
        }

        @Override
        public void PlayStatusNotfiy(final boolean playOK, final String reason) {
            GLSurfaceView view = Cocos2dxActivity.getGLView();
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativePlayStatusNotify(playOK, reason);
                }
            });
        }

        @Override
        public void HttpUploadResult(final String questID, final int retCode,
                final String retCodeString) {
            GLSurfaceView view = Cocos2dxActivity.getGLView();
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeUploadStatusNotify(questID, retCode, retCodeString);
                }
            });
        }

        @Override
        public void HttpDownloadResult(final String questID, final int retCode,
                final String retCodeString) {
            GLSurfaceView view = Cocos2dxActivity.getGLView();
            view.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeDownloadStatusNotify(questID, retCode, retCodeString);
                }
            });
        }
    }

    /**
     * Created by initFromJava; the init message passes whatever it holds to JoyAudioLib.init.
     */
    static NativeNotify sNativeNotify;

    static native void nativeRecordStatusNotify(boolean recOK,
            String reason);

    static native void nativePlayStatusNotify(boolean playOK,
            String reason);

    static native void nativeUploadStatusNotify(String questID,
            int retCode, String retCodeString);

    static native void nativeDownloadStatusNotify(String questID,
            int retCode, String retCodeString);
    
    SpeechReconize reconize;
    
    /**
     * Must run once before the static calls are used: it stores the activity and notifier and
     * registers this handler with the recognizer.
     */
    public void initFromJava(Activity activity){
    	sActivity = activity;
    	sNativeNotify = new NativeNotify();
    	reconize = SpeechReconize.getInstance();
    	reconize.initFromJave(sActivity, this);
    }
    
    public static void initFromNative(String upUrl, String downUrl,
            String gameVer, String agentCode) {
        Bundle params = new Bundle();
        params.putString("upUrl", upUrl);
        params.putString("downUrl", downUrl);
        params.putString("gameVer", gameVer);
        params.putString("agentCode", agentCode);
        invokeMainThreadMethod(JoyAudioNativeInterface.kJoyAudioNativeInit,
                params);
    }

    public static boolean startRecord(String fullpath) {
        // The encoded output path is the raw path with "gy" appended, so "voice" gives "voicegy",
        // while the recognizer writes to fullpath itself.
        boolean result = JoyAudioLib.initRecord(fullpath + "gy");
        if (result) {
            Bundle params = new Bundle();
            params.putString("fullPath", fullpath);
            invokeMainThreadMethod(
                    JoyAudioNativeInterface.kJoyAudioNativeStartRecord, params);
        } else {
            Log.d("cocos2d-x debug", "startRecord failed! " + fullpath);
        }
        return result;
    }

    public static void stopRecord() {
        invokeMainThreadMethod(
                JoyAudioNativeInterface.kJoyAudioNativeStopRecord, null);
    }

    public static boolean startPlay(String fullpath) {
        // The path is stored at once on the calling thread; only the start of playback goes
        // through the handler.
        boolean result = JoyAudioLib.initPlay(fullpath);
        if (result) {
            invokeMainThreadMethod(
                    JoyAudioNativeInterface.kJoyAudioNativeStartPlay, null);
        } else {
            Log.d("cocos2d-x debug", "startPlay failed! " + fullpath);
        }
        return result;
    }

    public static void stopPlay() {
        invokeMainThreadMethod(
                JoyAudioNativeInterface.kJoyAudioNativeStopPlay, null);
    }

    public static boolean uploadVoiceFile(String audioFullPath,
            String requestID, String strRoleInfo) {
        boolean result = false;
        try {
            // A role string that fails to parse makes this return false without calling
            // JoyAudioLib.
            ProductInfo.RoleInfo roleInfo = ProductInfo.RoleInfo.parse(strRoleInfo);
            result = JoyAudioLib.uploadVoiceFile(audioFullPath, requestID,
                    roleInfo.userID, roleInfo.serverID, roleInfo.roleName,
                    roleInfo.roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean downloadVoiceFile(String audioFullPath,
            String requestID, String voiceId, String strRoleInfo) {
        boolean result = false;
        try {
            ProductInfo.RoleInfo roleInfo = ProductInfo.RoleInfo.parse(strRoleInfo);
            
            // 去掉末尾的换行符
            while(voiceId.length() > 0 && voiceId.charAt(voiceId.length() - 1) == '\n')
            {
				StringBuffer buffer = new StringBuffer(voiceId);
				buffer = buffer.deleteCharAt(voiceId.length() - 1);
				voiceId = buffer.toString();
            }
             	
			
            result = JoyAudioLib.downloadVoiceFile(audioFullPath, requestID,
                    voiceId, roleInfo.userID, roleInfo.serverID,
                    roleInfo.roleName, roleInfo.roleLevel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
