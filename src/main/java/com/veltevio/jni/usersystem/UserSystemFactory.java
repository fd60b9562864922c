/*
 * Builds the user system by reflection: it loads a fixed class name and calls its no-argument
 * constructor. Any failure, including a missing class or a class that is not a UserSystemBase, is
 * printed and gives null.
 */
package com.veltevio.jni.usersystem;

public class UserSystemFactory implements UserSystemConfig
{
    public static final String USERSYSTEM_IMPLEMENT_CLASS_NAME = "com.pelvero.usersystem.UserSystem";
    
    public static UserSystemBase create()
    {
        UserSystemBase usersystem = null;
        try 
        {
            Class<?> c = Class.forName(USERSYSTEM_IMPLEMENT_CLASS_NAME);
            usersystem = (UserSystemBase)c.newInstance();
          
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        

        return usersystem;
    }
}
