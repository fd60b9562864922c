/*
 * Starts the game activity under Robolectric and checks its startup, lifecycle, back key, picture
 * picking and the calls the engine makes into the user system. setUp starts the local account and
 * stats servers and binds a billing stub in place of the store service. It also redirects
 * System.out into a buffer, so every "engine: " line the game prints can be matched, and registers
 * a Recorder before building the activity. Background work is awaited with waitUntil, which
 * advances the main looper clock while real time passes. tearDown restores System.out and the
 * default exception handler.
 */
package com.dorvivel.legendofwarriors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.android.vending.billing.IInAppBillingService;
import com.pelvero.GYSDK.GYSDK;
import com.pelvero.GYSDK.IGYSDKAnalysis;
import com.pelvero.usersystem.UserSystem;
import com.valnetec.analyse.AnalyseTest;
import com.valnetec.sdk.ui.CCActivity;
import com.veltevio.GYBaseActivity;
import com.veltevio.jni.notification.PushNotificationCenter;
import com.veltevio.jni.usersystem.UserSystemManager;

import com.pelvero.usersystem.LoginListener;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.io.PrintStream;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.AccountServer;
import stubs.PayServer;
import stubs.StatsServer;

/** The game as Android starts it: GYApplication and GYActivity from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class GYActivityTest {
    /** What an analyser registered beside the game's own is told. */
    public static class Recorder implements IGYSDKAnalysis {
        /**
         * Static because only the class is handed to registerAnalyser, so whatever instance
         * receives the calls writes here; setUp clears it before each test.
         */
        static final List<String> calls = new ArrayList<String>();
        /**
         * Records nothing, so the list begins with the activity's own create.
         */
        public void onCreate(Application app) { }
        public void onCreate(Activity act) { calls.add("create"); }
        public void onResume(Activity act) { calls.add("resume"); }
        public void onPause(Activity act) { calls.add("pause"); }
        /**
         * Records the action followed by the Bundle's toString, e.g. "enter server Bundle[{...}]",
         * which the tests match with contains.
         */
        public void logRoleInfo(String action, Bundle info) { calls.add(action + " " + info); }
        public void logPayRequest(Bundle info) { calls.add("payRequest " + info); }
        public void logPaySuccess(Bundle info) { calls.add("paySuccess " + info); }
    }

    /**
     * Receives everything printed after setUp redirects System.out; engineGot searches it and
     * waitUntil prints it when a wait fails.
     */
    final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    /**
     * The original System.out, put back in tearDown.
     */
    PrintStream stdout;
    Application app;
    /**
     * Bound as the store's billing service; its answer(buy) builds the reply handed back to
     * onActivityResult after a purchase.
     */
    IInAppBillingService.Stub store;
    ActivityController<GYActivity> controller;
    GYActivity game;

    @Before
    public void setUp() throws Exception {
        // Both servers are running before the activity is built.
        AccountServer.start();
        StatsServer.start();
        stdout = System.out;
        // Autoflush is on, so each printed line is in engine as soon as it is written.
        System.setOut(new PrintStream(engine, true));
        app = RuntimeEnvironment.getApplication();
        store = new IInAppBillingService.Stub(app);
        // Any bindService to this component connects to the stub, so the game's store connection
        // succeeds without a real store.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        AnalyseTest.network(app, "WIFI"); // Robolectric's own network has no type name
        Recorder.calls.clear();
        // Registered before buildActivity so that Recorder sees the first onCreate.
        GYSDK.getInstance().registerAnalyser(Recorder.class);
        // setup() drives the activity through create, start, postCreate and resume before
        // returning it.
        controller = Robolectric.buildActivity(GYActivity.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        System.setOut(stdout);
        AnalyseTest.restart(); // the game's analytics requests end while its application is up
        Thread.setDefaultUncaughtExceptionHandler(null); // GYApplication's crash reporter would end the JVM
    }

    /**
     * Polls the condition up to 600 times, about 6 s of looper time and 6 s of real time, which
     * covers the 3 s login delay. If the condition is already true, the loop is skipped. On
     * failure, the assertion message is the whole captured output.
     */
    void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 600 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)); // a cached user's login waits 3 s
            // The real sleep gives background threads time to run between looper steps.
            Thread.sleep(10);
        }
        assertTrue(engine.toString(), condition.call());
    }

    /**
     * The "engine: " prefix keeps ordinary log output from matching; engineGot("x") looks for
     * "engine: x".
     */
    boolean engineGot(String line) {
        return engine.toString().contains("engine: " + line);
    }

    @Test
    public void startAndLifecycle() throws Exception {
        assertTrue(app instanceof GYApplication);
        assertTrue(UserSystemManager.sharedInstance().getUserSystem() instanceof UserSystem);
        assertTrue(game.getGLSurfaceView().getRendener().isDrawValid());
        assertTrue(GYBaseActivity.sHandler != null); // realInit ran on NATIVE_LOADER_FINISH
        assertSame(PushNotificationCenter.getInstance(), Cocos2dxHelper.getPushDelegate());
        assertEquals("gygame_com.dorvivel.legendofwarriors_res", Cocos2dxHelper.getResourceDirname());
        assertTrue(engineGot("helpers ready, channel YOUR_C"));
        // setup delivered onCreate and onResume and nothing else.
        assertEquals("[create, resume]", Recorder.calls.toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notifications are queued while the activity is in front; the stop below shows them
        // in the order they were added.
        PushNotificationCenter.getInstance().addNotification("Energy", "Your energy is full");
        PushNotificationCenter.getInstance().addNotification("Guild war", "The war begins");
        controller.pause().stop();
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        assertEquals("Energy Your energy is full", shadowOf(shown.get(0)).getContentTitle() + " "
                + shadowOf(shown.get(0)).getContentText());
        assertEquals("Guild war The war begins", shadowOf(shown.get(1)).getContentTitle() + " "
                + shadowOf(shown.get(1)).getContentText());
        // Coming back to the front removes every notification shown.
        controller.restart().resume();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        controller.pause().stop().destroy();
        assertEquals("[create, resume, pause, resume, pause]", Recorder.calls.toString());
        // Destroying the activity unbinds its store service connection.
        assertFalse(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void manifestWithoutMetaDataUsesTheDefaultPrefix() throws Exception {
        // Drops all application meta-data from the package info, so the activity can fall back on
        // no manifest value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // Cleared so the assertion below sees the value written by the new activity, not the one
        // left by setUp.
        Cocos2dxHelper.setResourceDirname(null);
        Robolectric.buildActivity(GYActivity.class).setup();
        assertEquals("gygame_com.dorvivel.legendofwarriors_res", Cocos2dxHelper.getResourceDirname());
    }

    void back() {
        game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyAsksThenQuits() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the device has been up a while
        back();
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        back(); // within 500 ms: ignored
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        // Cancel closes the dialog once the looper runs, and the game keeps running.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing());

        // Waits past the 500 ms window, so the next back press opens a new dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        back();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        SecurityManager before = System.getSecurityManager();
        final int[] exit = {-1};
        // Records the status of any System.exit and throws instead of letting the JVM end;
        // checkPermission is overridden so every other check passes.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            long start = System.currentTimeMillis();
            // Idles the main looper up to 300 times until an exit is recorded; the exception
            // thrown by checkExit leaves idle() and ends the loop.
            for (int i = 0; i < 300 && exit[0] < 0; i++) {
                try {
                    shadowOf(Looper.getMainLooper()).idle();
                } catch (SecurityException e) {
                    break;
                }
                Thread.sleep(10);
            }
            assertEquals(0, exit[0]);
            // At least 800 ms of real time pass between the confirming click and the exit.
            assertTrue(System.currentTimeMillis() - start >= 800);
        } finally {
            // Restores the previous manager even if an assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(game.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        back(); // quitting: no more dialogs
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void albumPictureIsCroppedAndReported() throws Exception {
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A picked album picture (request 997) is not reported directly; a crop of it is started
        // with request 999.
        game.onActivityResult(997, Activity.RESULT_OK, new Intent().setData(picked));
        waitUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(999, crop.requestCode);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        // A successful crop reports the file crop.jpg in the cache directory to the engine.
        game.onActivityResult(999, Activity.RESULT_OK, null);
        waitUntil(() -> engineGot("picture captured " + game.getCacheDir() + "/crop.jpg"));

        game.onActivityResult(998, Activity.RESULT_OK, null); // camera: its snapshot file is cropped
        waitUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        assertEquals(Uri.fromFile(new java.io.File(game.getCacheDir(), "camera.jpg")),
                shadowOf(game).getNextStartedActivityForResult().intent.getData());

        // A cancelled pick shows a toast; its "(0)" matches the value of RESULT_CANCELED.
        game.onActivityResult(997, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Could not pick the picture(0)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void engineCallsReachTheUserSystem() throws Exception {
        UserSystemManager.login(); // first login: a guest through loginDefault
        // The login reply is action 0, status 0, with a JSON object that begins with a uid.
        waitUntil(() -> engineGot("UserSystemCallback(action 0, status 0, {\"uid\""));
        assertFalse(UserSystemManager.hasUserCenter());
        // All eight pay-type slots hold -1.
        assertEquals("[-1, -1, -1, -1, -1, -1, -1, -1]", java.util.Arrays.toString(UserSystemManager.getSupportPayType()));
        assertEquals("", UserSystemManager.getRealAgent());

        // extraAPI 101 reaches the analysers as an "enter server" role log, and 104 as a pay
        // success whose rmb arrives as payMoney.
        UserSystemManager.extraAPI(101, "{\"userId\":\"u1\",\"uServerId\":\"s3\",\"serverName\":\"S3\","
                + "\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":12}");
        UserSystemManager.extraAPI(104, "{\"orderId\":\"o-2\",\"rmb\":4.99,\"rechargeNum\":300}");
        // Runs anything posted to the main looper before Recorder.calls is read.
        shadowOf(Looper.getMainLooper()).idle();
        String logs = Recorder.calls.toString();
        assertTrue(logs, logs.contains("enter server Bundle[{") && logs.contains("roleName=Hero"));
        assertTrue(logs, logs.contains("paySuccess Bundle[{") && logs.contains("payMoney=4.99"));

        PayServer pay = new PayServer("YOUR_PHP_LOG_KEY");
        try {
            // The order's notifyURL points at the local pay server, which stays up until the
            // store's answer has been handled.
            UserSystemManager.purchase("{\"userName\":\"p1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                    + "\"uServerId\":\"s3\",\"serverName\":\"S3\",\"roleLevel\":12,\"orderId\":\"o-1\","
                    + "\"productId\":\"gem_60\",\"productCount\":60,\"productName\":\"60 gems\","
                    + "\"productDesc\":\"gems\",\"payMoney\":0.99,\"notifyURL\":\"" + pay.url("/game/pay/notify") + "\"}", 0);
            waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent buy = shadowOf(app).getNextStartedActivity();
            // The result goes to the request code the game used for its store intent sender; the
            // engine then gets action 6 with result -2.
            game.onActivityResult(shadowOf(game).getLastIntentSenderRequest().requestCode,
                    Activity.RESULT_CANCELED, store.answer(buy)); // the store answers unpaid
            waitUntil(() -> engineGot("UserSystemCallback(action 6, status 0, {\"result\":-2})"));
        } finally {
            pay.stop();
        }
        // The purchase's last analyser call is the pay request; uServerId appears as serverId, and
        // currency and platform are added by the SDK.
        String request = Recorder.calls.get(Recorder.calls.size() - 1);
        for (String field : new String[] {"productId=gem_60", "orderId=o-1", "userName=p1", "roleName=Hero",
                "roleLevel=12", "serverId=s3", "productCount=60", "payMoney=0.99", "currency=USD", "platform=cocogoogle"}) {
            assertTrue(request, request.startsWith("payRequest") && request.contains(field));
        }

        UserSystemManager.extraAPI(203, ""); // bind Facebook: the sign-in starts on the game
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.facebook.LOGIN", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        UserSystemManager.extraAPI(202, ""); // bind e-mail page
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CCActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // Port 0 lets the system pick a free port; the server answers every /game.apk request with
        // the same 4 bytes.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(new byte[] {'P', 'K', 3, 4});
            exchange.close();
        });
        files.start();
        // Cleared so that the wait below only sees the activity started by update.
        shadowOf(game).clearNextStartedActivities();
        try {
            UserSystemManager.update("http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk");
            waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        } finally {
            files.stop(0);
        }
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a file holding exactly the 4 bytes served.
        assertEquals(4, new java.io.File(install.getData().getPath()).length());

        UserSystemManager.logout();
        // Logout reports action 1 with state "0".
        waitUntil(() -> engineGot("UserSystemCallback(action 1, status 0, {\"state\":\"0\"})"));
        UserSystemManager.login(); // after a logout: the login page
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CCActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Account callbacks become engine callbacks. State -1 gives status 2 with an empty info. State
     * -3 gives status 1 with its info. While bind-email is set, a login answer is reported as
     * action 7 carrying the whole JSON. A bind-Facebook failure is also action 7, status 1.
     */
    @Test
    public void accountResultsMapToEngineStatus() throws Exception {
        LoginListener.getInstance().onLoginCallback("{\"state\":\"-1\"}");
        LoginListener.getInstance().onLoginCallback("{\"state\":\"-3\",\"info\":\"Wrong password\"}");
        GYApplication.getInstance().setBindEmail(true); // the bind-email page answers as a login
        LoginListener.getInstance().onLoginCallback("{\"state\":\"0\",\"mal\":true}");
        LoginListener.getInstance().onBindFacebookCallback("{\"state\":\"-2\",\"info\":\"Not logged in\"}");
        assertTrue(engineGot("UserSystemCallback(action 0, status 2, {\"info\":\"\"})"));
        assertTrue(engineGot("UserSystemCallback(action 0, status 1, {\"info\":\"Wrong password\"})"));
        assertTrue(engineGot("UserSystemCallback(action 7, status 0, {\"state\":\"0\",\"mal\":true})"));
        assertTrue(engineGot("UserSystemCallback(action 7, status 1, {\"state\":\"-2\",\"info\":\"Not logged in\"})"));
        // Handling the login answer cleared the bind-email flag set above.
        assertFalse(GYApplication.getInstance().isBindEmail());
    }
}
