/*
 * Drives GYSDK.pay end to end under Robolectric. The billing bind is answered by an
 * IInAppBillingService.Stub whose setPaid and answer decide what a purchase returns. The purchase
 * screen shows up as a started activity plus an intent-sender request on the activity. A local
 * PayServer records the HTTP posts it receives, together with whether each sign matched KEY. setUp
 * binds the store, sets GYSDK up on a new activity with a Calls recorder and KEY, runs the main
 * looper, then creates the server. Each test pays, hands a result back through onActivityResult
 * with the request code it got, and waits on the callback list or the server records.
 */
package com.pelvero.GYSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.PayServer;

/** GYSDK.pay through GooglePay, the billing stand-in and the stand-in game pay server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GYSDKPayTest {
    /**
     * Key given to the SDK through setPhpLogKey and to PayServer for checking signs; when the two
     * differ, posts arrive with signOk false, which reportRejectedByServerFailsWithMinusOne relies
     * on.
     */
    static final String KEY = "php-log-key";

    /** What the game's GYSDKCallback is told. */
    static class Calls implements GYSDKCallback {
        /**
         * Each callback appends one line in call order, so a test compares the whole history with
         * one toString, e.g. "[payFailed -2]"; reason strings are dropped and only codes are kept.
         */
        final List<String> list = new ArrayList<String>();
        public void onLoginSuccess(Bundle info) { list.add("login " + info.getString("uid") + " " + info.getString("token")); }
        public void onLoginFailed(int code, String reason) { list.add("loginFailed " + code); }
        public void onLogoutSuccess() { list.add("logout"); }
        public void onPaySuccess() { list.add("paid"); }
        public void onPayFailed(int code, String reason) { list.add("payFailed " + code); }
    }

    Application app;
    Activity activity;
    /**
     * setPaid decides whether answer() reports a bought item, and a bought item stays owned in the
     * store until it is consumed.
     */
    IInAppBillingService.Stub store;
    PayServer server;
    Calls calls = new Calls();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        store = new IInAppBillingService.Stub(app);
        // The host's side of the binding: Play's billing service answers the bind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        // The activity must exist before GYSDK.setup, since payAndAwaitBuyIntent reads the
        // purchase's request code from this activity's last intent-sender request.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GYSDK.getInstance().setup(activity, calls);
        GYSDK.getInstance().setPhpLogKey(KEY);
        // Runs what setup queued on the main looper, such as the service connection callback,
        // before any test pays.
        idle();
        server = new PayServer(KEY);
    }

    @After
    public void tearDown() {
        // Each test creates its own PayServer in setUp, so records never carry over from one test
        // to the next.
        server.stop();
    }

    /** The Bundle that UserSystem.purchase builds. */
    static Bundle purchase(String orderId, String notifyURL) {
        // orderId is what later shows as other_pay_id in paymembug records and as order_id and
        // developerPayload in the notify report, which is how the tests tell purchases apart.
        Bundle data = new Bundle();
        data.putString("productId", "gem_60");
        data.putString("orderId", orderId);
        data.putString("userName", "player1");
        data.putString("roleId", "r1");
        data.putString("roleName", "Hero");
        data.putInt("roleLevel", 12);
        data.putString("serverId", "s3");
        data.putString("serverName", "Server 3");
        data.putInt("productCount", 60);
        data.putString("productName", "60 gems");
        data.putString("productDesc", "a bag of gems");
        data.putDouble("payMoney", 0.99);
        data.putString("notifyURL", notifyURL);
        data.putString("currency", "USD");
        data.putString("platform", "cocogoogle");
        return data;
    }

    static void idle() {
        // Robolectric runs main-looper tasks only when told to, so SDK callbacks posted to the
        // main thread happen only through this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with 10 ms sleeps, about 5 s, idling the main looper each round so
        // results handed back from background work get delivered; the last idle and assert turn a
        // timeout into a test failure.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        assertTrue(condition.call());
    }

    /** Pays and waits for the store's buy intent; returns its request code, the intent in [0]. */
    int payAndAwaitBuyIntent(Bundle purchase, Intent[] buyIntent) throws Exception {
        GYSDK.getInstance().pay(purchase);
        // The screen is not started by the time pay returns, so it is polled for.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        buyIntent[0] = shadowOf(app).getNextStartedActivity();
        assertEquals(IInAppBillingService.Stub.ACTION_PURCHASE, buyIntent[0].getAction());
        // The test must pass this code back to onActivityResult, so that GYSDK can match the
        // result to this purchase.
        return shadowOf(activity).getLastIntentSenderRequest().requestCode;
    }

    @Test
    public void unpaidAnswerFailsWithMinusTwoAndPostsBugRecord() throws Exception {
        Intent[] buy = new Intent[1];
        // The notify URL contains "/pay/", so pay and bug records are posted to
        // /game/pay/paymembug.
        int code = payAndAwaitBuyIntent(purchase("o-1", server.url("/game/pay/google/notify")), buy);
        // Pre-pay record at the notify URL's part up to "/pay/" followed by "paymembug".
        waitUntil(() -> server.records.size() == 1);
        PayServer.Record prepay = server.records.get(0);
        assertEquals("/game/pay/paymembug", prepay.path);
        // Status 1 marks the record posted before the purchase screen.
        assertEquals("1", prepay.params.get("status"));
        assertEquals("o-1", prepay.params.get("other_pay_id"));
        assertTrue(prepay.signOk);

        // With setPaid left false, answer() gives a result without a purchase, and GYSDK maps it
        // to -2.
        GYSDK.getInstance().onActivityResult(code, Activity.RESULT_CANCELED, store.answer(buy[0]));
        waitUntil(() -> server.records.size() == 2);
        assertEquals("[payFailed -2]", calls.list.toString());
        PayServer.Record bug = server.records.get(1);
        assertEquals("/game/pay/paymembug", bug.path);
        // Status 2 marks the failure record; its info starts with the failure code given to the
        // game.
        assertEquals("2", bug.params.get("status"));
        assertTrue(bug.params.get("info").startsWith("code:-2 "));
        assertTrue(bug.signOk);
    }

    @Test
    public void paidAnswerIsConsumedAndReportedToNotifyURL() throws Exception {
        // The store now reports the item as bought, so the result leads to consumption and a
        // notify report.
        store.setPaid(true);
        Intent[] buy = new Intent[1];
        int code = payAndAwaitBuyIntent(purchase("o-2", server.url("/pay/notify")), buy);
        Intent answer = store.answer(buy[0]);
        GYSDK.getInstance().onActivityResult(code, Activity.RESULT_OK, answer);
        waitUntil(() -> calls.list.size() == 1);
        assertEquals("[paid]", calls.list.toString());

        // The report is the last post; the earlier ones went to /pay/paymembug.
        PayServer.Record report = server.records.get(server.records.size() - 1);
        assertEquals("/pay/notify", report.path);
        assertTrue(report.signOk);
        assertEquals("100", report.params.get("pay_type"));
        assertEquals("o-2", report.params.get("order_id"));
        // The JSON is still URL-encoded inside the parsed parameters, so it is decoded before
        // parsing.
        JSONObject purchaseData = new JSONObject(
                URLDecoder.decode(report.params.get("google_purchase_json"), "UTF-8"));
        assertEquals("gem_60", purchaseData.getString("productId"));
        assertEquals("o-2", purchaseData.getString("developerPayload"));
        // pay_time is the store's purchaseTime as a decimal string.
        assertEquals(String.valueOf(purchaseData.getLong("purchaseTime")), report.params.get("pay_time"));
        // consumed: nothing owned any more
        assertTrue(store.getPurchases(3, app.getPackageName(), "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void alreadyOwnedItemIsConsumedFromGetPurchases() throws Exception {
        store.setPaid(true);
        Intent[] buy = new Intent[1];
        payAndAwaitBuyIntent(purchase("o-3", server.url("/pay/notify")), buy);
        store.answer(buy[0]); // paid, but the answer never reaches the game: the item stays owned

        // Order o-4 reuses the item still owned from o-3: GYSDK finds it through getPurchases,
        // consumes it and reports it under the new order.
        GYSDK.getInstance().pay(purchase("o-4", server.url("/pay/notify")));
        waitUntil(() -> calls.list.size() == 1);
        assertEquals("[paid]", calls.list.toString());
        PayServer.Record report = server.records.get(server.records.size() - 1);
        assertEquals("/pay/notify", report.path);
        assertEquals("o-4", report.params.get("order_id"));
        assertNull(shadowOf(app).peekNextStartedActivity()); // no second purchase screen
    }

    @Test
    public void reportRejectedByServerFailsWithMinusOne() throws Exception {
        // The SDK now signs with a key the server does not check against, so the notify post fails
        // its sign check and GYSDK reports -1 instead of paid.
        GYSDK.getInstance().setPhpLogKey("another-key");
        store.setPaid(true);
        Intent[] buy = new Intent[1];
        int code = payAndAwaitBuyIntent(purchase("o-5", server.url("/pay/notify")), buy);
        GYSDK.getInstance().onActivityResult(code, Activity.RESULT_OK, store.answer(buy[0]));
        waitUntil(() -> calls.list.size() == 1);
        assertEquals("[payFailed -1]", calls.list.toString());
        PayServer.Record report = server.records.get(server.records.size() - 1);
        assertEquals("/pay/notify", report.path);
        assertFalse(report.signOk);
    }

    @Test
    public void storeResponseCodesMapToMinusTwoOrMinusOne() throws Exception {
        // A notify URL without "/pay/" has no paymembug URL: no pre-pay or bug records.
        String notify = server.url("/notify");
        // Of these store codes only 1 maps to -2; 4, 7 and 8 map to -1, as the final assertion
        // lists in order.
        int[] storeCodes = {1, 4, 7, 8};
        for (int i = 0; i < storeCodes.length; i++) {
            int code = payAndAwaitBuyIntent(purchase("o-c" + i, notify), new Intent[1]);
            Intent data = new Intent().putExtra("RESPONSE_CODE", storeCodes[i]);
            GYSDK.getInstance().onActivityResult(code, Activity.RESULT_CANCELED, data);
            // A final copy of the count, so the lambda can use it.
            final int n = i + 1;
            waitUntil(() -> calls.list.size() == n);
        }
        assertEquals("[payFailed -2, payFailed -1, payFailed -1, payFailed -1]", calls.list.toString());
        // Gives any late post time to arrive before checking that none came.
        Thread.sleep(100);
        assertTrue(server.records.isEmpty());
    }

    @Test
    public void requestCodesMapEachResultToItsOwnPurchase() throws Exception {
        int first = payAndAwaitBuyIntent(purchase("o-a", server.url("/pay/notify")), new Intent[1]);
        int second = payAndAwaitBuyIntent(purchase("o-b", server.url("/pay/notify")), new Intent[1]);
        // Request codes are handed out one after another, so the second purchase gets first + 1.
        assertEquals(first + 1, second);
        waitUntil(() -> server.records.size() == 2); // the two pre-pay records

        Intent unpaid = new Intent().putExtra("RESPONSE_CODE", 1);
        // No purchase holds this code, so the result must give no callback and no record.
        GYSDK.getInstance().onActivityResult(second + 1, Activity.RESULT_CANCELED, unpaid); // not ours
        GYSDK.getInstance().onActivityResult(first, Activity.RESULT_CANCELED, unpaid);
        waitUntil(() -> server.records.size() == 3);
        assertEquals("o-a", server.records.get(2).params.get("other_pay_id"));
        // The first result used up the code, so a repeat adds nothing; the second purchase stays
        // open and gives no callback either.
        GYSDK.getInstance().onActivityResult(first, Activity.RESULT_CANCELED, unpaid); // finished
        idle();
        assertEquals("[payFailed -2]", calls.list.toString());
    }

    @Test
    public void onDestroyUnbindsTheBillingService() {
        GYSDK.getInstance().onDestroy(activity);
        // The only connection bound by GYSDK is the billing one, so exactly one is unbound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
