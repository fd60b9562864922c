package com.veltevio.jni.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.veltevio.GYBaseActivity;

import java.io.File;

/**
 * Crops the picture picked from the album or taken by the camera and tells the engine where the
 * result is.
 */
public class CameraManager
{
    public static final int REQUEST_CROP = 999;
    /**
     * initFromJava must run before any other method here.
     */
    private static Activity sActivity;

    public static void initFromJava(Activity activity)
    {
        sActivity = activity;
    }

    /** Where the camera's snapshot is written. */
    static File getCameraFile()
    {
        // A fixed name: each snapshot overwrites the last.
        return new File(sActivity.getCacheDir(), "camera.jpg");
    }

    /** Where the cropped picture is written. */
    static File getCropFile()
    {
        // A fixed name: each crop overwrites the last, and capturedNotify always reports this
        // path.
        return new File(sActivity.getCacheDir(), "crop.jpg");
    }

    /**
     * uri is the album's picture, or null for the camera's snapshot. The crop result comes back as
     * request 999, or at once through afterResize when no crop activity exists.
     */
    public static void resizeOrCrop(Uri uri)
    {
        // A null uri selects the camera's snapshot file.
        Uri source = (uri != null) ? uri : Uri.fromFile(getCameraFile());
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getCropFile()));
        try
        {
            // Without a crop activity, afterResize goes on at once; that path requires sActivity
            // to be a GYBaseActivity.
            sActivity.startActivityForResult(intent, REQUEST_CROP);
        }
        catch (ActivityNotFoundException e)
        {
            ((GYBaseActivity) sActivity).afterResize();
        }
    }

    /**
     * Tells the engine that the picture is ready.
     */
    public static void capturedNotify()
    {
        // Reports the crop file's path whether or not a crop actually ran.
        nativeCapturedNotify(getCropFile().getAbsolutePath());
    }

    private static native void nativeCapturedNotify(String path);
}
