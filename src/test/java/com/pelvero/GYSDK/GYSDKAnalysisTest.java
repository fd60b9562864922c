/*
 * Registers four analysers as the application would, sets up GYSDK on a plain activity, and sends
 * one pay request, three role actions and one pay success through it. The plain Application in
 * @Config leaves the registering to the test. Each analyser's log lines are reduced to their first
 * two words and compared in order. The stats server's uploaded events are then awaited and
 * searched for the order id and role name.
 */
package com.pelvero.GYSDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pelvero.GYSDK.coco.analysis.AppsFlyerAnalysis;
import com.pelvero.GYSDK.coco.analysis.CocoAnalysis;
import com.pelvero.GYSDK.coco.analysis.FirebaseAnalysis;
import com.pelvero.GYSDK.facebook.analysis.FacebookAnalysis;
import com.valnetec.CCAnalyse;
import com.valnetec.analyse.AppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.StatsServer;

/** The game's logs fanned out by GYSDK to the analysers GYApplication registers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GYSDKAnalysisTest {

    /**
     * Keeps only the first two space-separated words of each message, e.g. "trackEvent create ..."
     * becomes "trackEvent create"; a one-word message would throw.
     */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg.split(" ")[0] + " " + item.msg.split(" ")[1]);
        }
        return messages;
    }

    @Test
    public void payAndRoleLogsReachEveryRegisteredAnalyser() throws Exception {
        // As GYApplication.onCreate registers them, before any activity exists.
        GYSDK.getInstance().registerAnalyser(AppsFlyerAnalysis.class);
        GYSDK.getInstance().registerAnalyser(CocoAnalysis.class);
        GYSDK.getInstance().registerAnalyser(FirebaseAnalysis.class);
        GYSDK.getInstance().registerAnalyser(FacebookAnalysis.class);
        // Built after registration, as on a real start, so the analysers see its creation.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        StatsServer.start();
        // On Wi-Fi the Coco events are uploaded as they come (analytics keeps its first context).
        Context analyticsContext = AppInfo.getContext() != null ? AppInfo.getContext() : game;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI"); // Robolectric leaves it null
        shadowOf((ConnectivityManager) analyticsContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        CCAnalyse.initContext(game, "YOUR_APP_ID", "YOUR_CHANNEL_ID"); // as CCSdk.init does
        // The Calls object records GYSDK's callbacks; nothing here reads it.
        GYSDK.getInstance().setup(game, new GYSDKPayTest.Calls());

        GYSDK.getInstance().logPayRequest(GYSDKPayTest.purchase("o-9", "http://127.0.0.1/pay/n"));
        for (String action : new String[] {"create role", "enter server", "level up"}) {
            Bundle role = new Bundle(); // as UserSystem.extraAPI builds it
            role.putString("userId", "u1");
            role.putString("roleId", "r1");
            role.putString("roleName", "Hero");
            role.putInt("roleLevel", 12);
            role.putString("serverId", "s3");
            role.putString("serverName", "Server 3");
            GYSDK.getInstance().logRoleInfo(action, role);
        }
        Bundle paid = new Bundle(); // as UserSystem.extraAPI 104 builds it
        paid.putString("orderId", "o-9");
        paid.putDouble("payMoney", 2.5);
        paid.putInt("rechargeNum", 60);
        GYSDK.getInstance().logPaySuccess(paid);

        // Role actions are two words, so "create role" appears only as its first word, e.g.
        // "trackEvent create".
        assertEquals("[startTracking " + game.getPackageName() + ", trackEvent pay, trackEvent create,"
                + " trackEvent enter, trackEvent level, trackEvent af_purchase]", logs("AppsFlyer").toString());
        assertEquals("[logEvent pay_request, logEvent create_role, logEvent enter_server,"
                + " logEvent level_up, logEvent ecommerce_purchase]", logs("FirebaseAnalytics").toString());
        assertEquals("[activateApp " + game.getPackageName() + ", logEvent pay, logEvent create,"
                + " logEvent enter, logEvent level, logPurchase 2.5]", logs("AppEventsLogger").toString());
        // Spaces are sent as "+", so "create role" is received as "create+role".
        String[] coco = {"cc_payRequest", "cc_paySucc", "create+role", "enter+server", "level+up"};
        // The uploads run in the background, so the test waits until every name has arrived.
        GYSDKPayTest.waitUntil(() -> cocoEvents().containsAll(Arrays.asList(coco)));
        assertEquals("o-9", eventWith("cc_payRequest").getJSONObject("p").getString("orderId"));
        assertEquals("Hero", eventWith("level+up").getJSONObject("p").getString("roleName"));
    }

    /** Names of the events the stats stand-in received (URL-encoded, as sent). */
    static Set<String> cocoEvents() {
        // A TreeSet sorts the names and merges repeats, so containsAll checks presence only.
        Set<String> names = new TreeSet<String>();
        for (JSONObject event : StatsServer.events(AppInfo.getAppId())) {
            names.add(event.optString("e"));
        }
        return names;
    }

    /**
     * Returns the last event with that name, or null if there is none, in which case the caller's
     * getJSONObject fails.
     */
    static JSONObject eventWith(String name) {
        JSONObject found = null;
        for (JSONObject event : StatsServer.events(AppInfo.getAppId())) {
            if (name.equals(event.optString("e"))) {
                found = event;
            }
        }
        return found;
    }
}
