/*
 * Downloads an update package from a URL on a new thread, into update.apk in the activity's cache
 * directory. Once the body is fully copied, it opens the package on the UI thread with an
 * ACTION_VIEW intent of the package-archive type. One instance is kept for the activity passed
 * last. A failed download is only logged, and no installer is opened.
 */
package com.veltevio.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the game's update package and hands it to the package installer.
 */
public class UpdateManager
{
    private static UpdateManager sInstance;
    private final Activity mActivity;

    private UpdateManager(Activity activity)
    {
        mActivity = activity;
    }

    public static synchronized UpdateManager getInstance(Activity activity)
    {
        // A different activity gets a fresh instance, so startUpdate always uses the activity it
        // was last asked with.
        if (sInstance == null || sInstance.mActivity != activity)
        {
            sInstance = new UpdateManager(activity);
        }
        return sInstance;
    }

    public void startUpdate(final String url)
    {
        // The same file name every time, so each download overwrites the package left by the one
        // before.
        final File apk = new File(mActivity.getCacheDir(), "update.apk");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // The body is copied 8 KB at a time until read reports no more bytes.
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                    {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                }
                catch (Exception e)
                {
                    // Returning here skips the installer step, so a partial file is never handed
                    // on.
                    Log.e("UpdateManager", "download failed: " + url, e);
                    return;
                }
                // Reached only after the whole copy succeeded, and the intent is built and started
                // on the UI thread.
                mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // NEW_TASK lets the installer start as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mActivity.startActivity(intent);
                    }
                });
            }
        }).start();
    }
}
