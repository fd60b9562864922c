/*
 * Queues title and text pairs through addNotification. switchToBackstage posts one notification
 * for each queued pair, first creating the channel on Android O and later. toStopNotification
 * cancels all of the app's notifications. addNotification and switchToBackstage are synchronized
 * on the one instance, so adding and posting cannot interleave. Nothing is posted until setContext
 * has given a context.
 */
package com.veltevio.jni.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's local notifications: the engine adds them through the push delegate, they are shown
 * once the game goes to the background and cancelled when it comes back.
 */
public class PushNotificationCenter
{
    private static final String CHANNEL_ID = "game";
    private static PushNotificationCenter sInstance;
    private final List<String[]> mPending = new ArrayList<String[]>();
    private Context mContext;

    public static synchronized PushNotificationCenter getInstance()
    {
        if (sInstance == null)
        {
            sInstance = new PushNotificationCenter();
        }
        return sInstance;
    }

    public void setContext(Context context)
    {
        mContext = context;
    }

    public synchronized void addNotification(String title, String text)
    {
        mPending.add(new String[] {title, text});
    }

    public synchronized void switchToBackstage()
    {
        // Without a context there is no NotificationManager, so the queue just waits for a later
        // call.
        if (mContext == null)
        {
            return;
        }
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel that already exists does nothing new, so this can run on every
            // switch.
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is the queue index, and the queue is not emptied. A later switch therefore
        // reposts the same pairs under the same ids, replacing those notifications rather than
        // adding more.
        for (int i = 0; i < mPending.size(); i++)
        {
            // Each notification gets its own builder: build() hands back the builder's one Notification.
            Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(mContext, CHANNEL_ID) : new Notification.Builder(mContext);
            builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(mPending.get(i)[0])
                    .setContentText(mPending.get(i)[1]);
            nm.notify(i, builder.build());
        }
    }

    /**
     * Takes its own context, so it works even when setContext was never called.
     */
    public static void toStopNotification(Context context)
    {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
