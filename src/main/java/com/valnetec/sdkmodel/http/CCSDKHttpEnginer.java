/*
 * Starts each HTTP request on its own CCNetworkTask, with a Handler on the main looper for the
 * answer. Each running task is kept in a map keyed by request id. The task is given the engine,
 * whose complete(id) drops that entry again.
 */
package com.valnetec.sdkmodel.http;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.valnetec.android.http.CCHttpRequest;
import com.valnetec.android.http.CCNetworkTask;
import com.valnetec.android.http.ICCHttpEngineInterface;
import com.valnetec.android.http.ICCHttpResponseHandler;

/**
 * Runs each request on its own CCNetworkTask; the answer comes back on the main looper.
 */
public class CCSDKHttpEnginer implements ICCHttpEngineInterface {

    private static CCSDKHttpEnginer mInstance = null;

    private final SparseArray<CCNetworkTask> mTasks = new SparseArray<CCNetworkTask>();

    /**
     * Created lazily under the class lock, so every request shares one task map.
     */
    private static synchronized CCSDKHttpEnginer getInstance() {
        if (mInstance == null) {
            mInstance = new CCSDKHttpEnginer();
        }
        return mInstance;
    }

    public static void sendNetworkRequest(CCHttpRequest request, ICCHttpResponseHandler handler) {
        CCSDKHttpEnginer engine = getInstance();
        CCNetworkTask task = new CCNetworkTask(request, new Handler(Looper.getMainLooper()), handler, engine);
        synchronized (engine.mTasks) {
            // A second request with the same id replaces the earlier entry in the SparseArray; the
            // earlier task is then no longer held here.
            engine.mTasks.put(request.getmId(), task);
        }
        // Started only after it is stored, so a complete call for this id cannot come ahead of the
        // put.
        task.start();
    }

    @Override
    public void complete(int id) {
        synchronized (mTasks) {
            mTasks.remove(id);
        }
    }
}
