/*
 * Holds game data that the native side sends as JSON; RoleInfo.parse reads a role's user, server,
 * name and level from one object.
 */
package com.veltevio.jni.usersystem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Game data that the native side passes as JSON.
 */
public class ProductInfo implements UserSystemConfig
{
    public static class RoleInfo
    {
        public String userID;
        public String serverID;
        public String roleName;
        public int roleLevel;

        public static RoleInfo parse(String json) throws JSONException
        {
            JSONObject jo = new JSONObject(json);
            RoleInfo info = new RoleInfo();
            // Every key is required, because getString and getInt throw JSONException when it is
            // absent; getInt also accepts a number sent as a string.
            info.userID = jo.getString(KEY_USER_ID);
            info.serverID = jo.getString(KEY_SERVER_ID);
            info.roleName = jo.getString(KEY_ROLE_NAME);
            info.roleLevel = jo.getInt(KEY_ROLE_LEVEL);
            return info;
        }
    }
}
