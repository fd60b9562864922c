// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): the renderer's draw switch, no drawing.
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    private boolean mDrawValid;

    public void setDrawValid(boolean valid) {
        mDrawValid = valid;
    }

    public boolean isDrawValid() {
        return mDrawValid;
    }
}
