// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): the engine's activity holding the GL view
// and handing key events to the app delegate.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

/**
 * Creates the GL view on create into one static field both getters return; key events go first to
 * the helper's delegate, else to Activity.
 */
public class Cocos2dxActivity extends Activity {
    private static Cocos2dxGLSurfaceView sGLView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sGLView = new Cocos2dxGLSurfaceView(this);
        setContentView(sGLView);
    }

    /** Called once the native loader has finished. */
    public void realInit() {
        Log.i("Cocos2dxActivity", "realInit");
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return sGLView;
    }

    public static Cocos2dxGLSurfaceView getGLView() {
        return sGLView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Cocos2dxBaseAppInterface d = Cocos2dxHelper.getAppDelegate();
        return (d != null && d.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Cocos2dxBaseAppInterface d = Cocos2dxHelper.getAppDelegate();
        return (d != null && d.onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        Cocos2dxBaseAppInterface d = Cocos2dxHelper.getAppDelegate();
        if (d != null) {
            d.beforeDestroy();
        }
        super.onDestroy();
    }
}
