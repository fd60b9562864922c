// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): the GL view; queued events run at once,
// since the stand-in has no GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxRenderer getRendener() {
        return mRenderer;
    }

    @Override
    public void queueEvent(Runnable r) {
        // Runs on the caller's thread, before returning.
        r.run();
    }
}
