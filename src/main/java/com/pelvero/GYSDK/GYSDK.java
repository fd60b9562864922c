/*
 * Holds the shared login, pay and analyser objects for the game. setup builds the Facebook login
 * and Google Play pay systems around the game's callback and creates each registered analyser. The
 * lifecycle and log methods then pass each call on to every analyser that was created, while
 * onDestroy and onActivityResult go to the pay system only.
 */
package com.pelvero.GYSDK;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pelvero.GYSDK.facebook.login.FacebookLogin;
import com.pelvero.GYSDK.google.pay.GooglePay;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's entry to the channel SDKs: Facebook login, Google Play pay and the analysers.
 * Analysers are registered by class from the Application, before any activity exists, and
 * created in setup once the activity gives a context.
 */
public class GYSDK {
    private static final String TAG = "GYSDK";

    private static GYSDK s_instance;

    private Activity _context;
    private String _phpLogKey = "";
    private IGYSDKLogin _loginSystem;
    private IGYSDKPay _paySystem;
    private List<Class<? extends IGYSDKAnalysis>> _analyserClasses =
            new ArrayList<Class<? extends IGYSDKAnalysis>>();
    private List<IGYSDKAnalysis> _analysers = new ArrayList<IGYSDKAnalysis>();

    public static synchronized GYSDK getInstance() {
        if (s_instance == null) {
            s_instance = new GYSDK();
        }
        return s_instance;
    }

    /**
     * A class registered twice is kept once, so each analyser gets every call once.
     */
    public void registerAnalyser(Class<? extends IGYSDKAnalysis> analyserClass) {
        if (!_analyserClasses.contains(analyserClass)) {
            _analyserClasses.add(analyserClass);
        }
    }

    /**
     * _context must be stored before the loop, because the analyser constructors read it back
     * through getInstance().getContext(). Each analyser gets onCreate with the Application as soon
     * as it is built.
     */
    public void setup(Activity act, GYSDKCallback callback) {
        _context = act;
        _loginSystem = new FacebookLogin(callback);
        _paySystem = new GooglePay(callback);

        // A fresh list, so calling setup again rebuilds the analysers instead of adding
        // duplicates. The old instances get no further calls.
        _analysers = new ArrayList<IGYSDKAnalysis>();
        for (Class<? extends IGYSDKAnalysis> analyserClass : _analyserClasses) {
            try {
                // newInstance needs a public no-argument constructor. A class that lacks one, or
                // whose constructor or onCreate throws, is logged and left out, and the others
                // still load.
                IGYSDKAnalysis analyser = analyserClass.newInstance();
                analyser.onCreate(act.getApplication());
                _analysers.add(analyser);
            } catch (Exception e) {
                Log.e(TAG, "setup: analyser " + analyserClass.getName() + " failed", e);
            }
        }
    }

    public void setPhpLogKey(String phpLogKey) {
        _phpLogKey = phpLogKey;
    }

    public String getPhpLogKey() {
        return _phpLogKey;
    }

    public Context getContext() {
        return _context;
    }

    public IGYSDKLogin getLoginSystem() {
        return _loginSystem;
    }

    /**
     * Reaches only the analysers built in setup. Before setup the list is empty and the call does
     * nothing.
     */
    public void onCreate(Activity act) {
        for (IGYSDKAnalysis analyser : _analysers) {
            analyser.onCreate(act);
        }
    }

    public void onResume(Activity act) {
        for (IGYSDKAnalysis analyser : _analysers) {
            analyser.onResume(act);
        }
    }

    public void onPause(Activity act) {
        for (IGYSDKAnalysis analyser : _analysers) {
            analyser.onPause(act);
        }
    }

    /**
     * The null check lets this run before setup. Analysers get no destroy or activity-result call.
     */
    public void onDestroy(Activity act) {
        if (_paySystem != null) {
            _paySystem.onDestroy(act);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_paySystem != null) {
            _paySystem.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike the lifecycle calls this has no null check, so setup must have run first.
     */
    public void pay(Bundle buyInfo) {
        _paySystem.pay(buyInfo);
    }

    public void logPayRequest(Bundle payInfo) {
        for (IGYSDKAnalysis analyser : _analysers) {
            analyser.logPayRequest(payInfo);
        }
    }

    public void logRoleInfo(String action, Bundle roleInfo) {
        for (IGYSDKAnalysis analyser : _analysers) {
            analyser.logRoleInfo(action, roleInfo);
        }
    }

    public void logPaySuccess(Bundle payInfo) {
        for (IGYSDKAnalysis analyser : _analysers) {
            analyser.logPaySuccess(payInfo);
        }
    }
}
