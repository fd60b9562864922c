// Stand-in for the Cocos2d-x engine (org.cocos2dx.lib): named events, listeners called at once.
package org.cocos2dx.lib;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Invokes matching no-argument listeners at once, in added order, over a copy, so dispatch may add
 * listeners.
 */
public class Cocos2dxNotificationCenter {
    private static Cocos2dxNotificationCenter sInstance;
    private final List<Object[]> mListeners = new ArrayList<Object[]>();

    public static synchronized Cocos2dxNotificationCenter getInstance() {
        if (sInstance == null) {
            sInstance = new Cocos2dxNotificationCenter();
        }
        return sInstance;
    }

    public void addEventListener(Object target, String event, Method method) {
        mListeners.add(new Object[] {target, event, method});
    }

    public void dispatchEvent(String event) {
        for (Object[] l : new ArrayList<Object[]>(mListeners)) {
            if (event.equals(l[1])) {
                try {
                    ((Method) l[2]).invoke(l[0]);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
