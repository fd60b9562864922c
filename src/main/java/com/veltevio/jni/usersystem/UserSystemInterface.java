/*
 * Lists the operations each channel user system must offer, which UserSystemManager calls on its
 * handler thread or directly for the synchronous queries.
 */
package com.veltevio.jni.usersystem;

import android.app.Activity;

public interface UserSystemInterface
{
    public void setActivity(Activity activity);

    public Activity getActivity();

    public void setDebugMode(boolean enabled);

    public void initSDK();

    public void login();

    public void logout();

    public boolean hasUserCenter();

    public void openUserCenter();

    public void purchase(String jsonStr, int id);

    public UserSystemConfig.USPayType[] getSupportPayType();

    public void update(String updateUrl);
    
    public void extraAPI(int flag, String mes);
    
    public void gameEnd();
    
}
