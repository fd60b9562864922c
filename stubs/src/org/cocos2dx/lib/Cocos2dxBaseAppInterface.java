// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): the app delegate the engine calls.
package org.cocos2dx.lib;

import android.view.KeyEvent;

public interface Cocos2dxBaseAppInterface {
    void beforeDestroy();

    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    boolean onKeyUp(int keyCode, KeyEvent keyEvent);
}
