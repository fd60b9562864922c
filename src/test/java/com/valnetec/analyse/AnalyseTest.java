/*
 * Exercises the analytics library through CCAnalyse and its game helpers against StatsServer, a
 * local HTTP server that keeps received events and settings per app id. Depending on network and
 * priority, an event is either posted at once or written to a compressed JSON cache file under
 * level "h" or "l". Upload passes timed on the main looper later send those files and delete them.
 * Tests read the files back with onDisk and the server with atServer. restart lets one test act as
 * a new process while files on disk stay: it first drains running HttpThreads and the
 * HandlerHolder handler, then resets the library's static state by reflection. Each test uses a
 * fresh appId, so nothing kept by the server mixes between tests.
 */
package com.valnetec.analyse;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.valnetec.CCAnalyse;
import com.valnetec.analyse.game.CCAccount;
import com.valnetec.analyse.game.CCMission;
import com.valnetec.analyse.game.CCPayment;
import com.valnetec.analyse.game.CCPurchase;
import com.valnetec.analyse.game.CCVirtualCurrency;
import com.valnetec.http.HttpThread;
import com.valnetec.sdk.CCSDKUniqueID;
import com.valnetec.sdk.analyse.CCDevice;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.StatsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyseTest {
    private Application app;
    /**
     * Made from nanoTime per test; the server keys events and settings by it, and the settings
     * cache on disk sits under joyCache/setting/<appId>.
     */
    private String appId;

    @Before
    public void setUp() throws Exception {
        // restart runs before the application is read and the server started, so static state left
        // by any earlier test class is gone first.
        restart();
        app = RuntimeEnvironment.getApplication();
        StatsServer.start();
        appId = "app" + System.nanoTime();
    }

    @After
    public void tearDown() throws Exception {
        // A test may have stopped the server; starting it again lets the requests that restart
        // waits for reach it before the statics are reset.
        StatsServer.start();
        restart(); // requests end while this test's application is up
    }

    /** A new process: the analytics singletons start empty; what is on disk stays. Also ends a test that used them. */
    public static void restart() throws InterruptedException {
        // Two rounds, so that work a request posts to the handler, or a request a handler task
        // starts, is drained as well.
        for (int round = 0; round < 2; round++) { // let requests and the handler thread finish first
            // Waits at most 300 × 50 ms, 15 s, while any live thread is an HttpThread.
            for (int i = 0; i < 300 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof HttpThread); i++) {
                Thread.sleep(50);
            }
            // A task posted behind everything already queued on the handler runs last, so its
            // countdown shows the queue has drained; await's result is ignored, so a stuck handler
            // only delays restart.
            CountDownLatch idle = new CountDownLatch(1);
            HandlerHolder.getHandler().post(idle::countDown);
            idle.await(15, TimeUnit.SECONDS);
        }
        // Drops delayed tasks still queued, such as a retry pass due up to a minute later, so they
        // cannot fire during the next test.
        HandlerHolder.getHandler().removeCallbacksAndMessages(null);
        // Each row gives a class, a static field name and the value to put back; setStaticField
        // throws on a missing name, so this list must follow the library's fields.
        Object[][] statics = {{AnalyseHub.class, "initialized", false}, {AnalyseHub.class, "account", null},
                {AppInfo.class, "instance", null}, {SettingManager.class, "instance", null},
                {DeviceInfo.class, "deviceInfo", null}, {NetworkUtil.class, "connectivityManager", null},
                {EventManager.class, "instance", null}, {Event.class, "sessionId", null},
                {UidProvider.class, "cachedUid", null}, {CCSDKUniqueID.class, "mUniqId", null},
                {CCDevice.class, "mDevice", null}};
        for (Object[] s : statics) {
            ReflectionHelpers.setStaticField((Class<?>) s[0], (String) s[1], s[2]);
        }
        // The upload queues are static lists, so they are emptied in place instead of being
        // replaced.
        UploadManager.highPriorityFiles.clear();
        UploadManager.lowPriorityFiles.clear();
    }

    /** The active network as a phone reports it ("WIFI", or "MOBILE" on LTE). */
    public static void network(Context context, String type) {
        // Only the exact string "WIFI" gives TYPE_WIFI; any other string gives a mobile network.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type.equals("WIFI") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 13, true,
                NetworkInfo.State.CONNECTED);
        // The type name is set by reflection because newInstance does not take one and the library
        // reads the name, as the Turkish-locale test shows.
        ReflectionHelpers.setField(info, "mTypeName", type);
        ReflectionHelpers.setField(info, "mSubtypeName", "LTE");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private Activity activity(String net) {
        // setup() takes the activity through create, start and resume before its network is set.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        network(activity, net);
        return activity;
    }

    /** Polls up to ~15 s; each round moves the fake clock on by advanceMs (delayed upload passes). */
    static void waitFor(String what, long advanceMs, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            // The main looper's clock moves only when the test moves it, so without advanceMs the
            // delayed upload passes would never run; with 0 the loop only waits on background
            // threads.
            if (advanceMs > 0) ShadowLooper.idleMainLooper(advanceMs, TimeUnit.MILLISECONDS);
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Cache files of the running app, "h" or "l". */
    static List<File> files(String level) {
        // Collects every file under the level's folder, including files in nested folders.
        List<String> paths = new ArrayList<String>();
        StorageUtil.listFilesRecursive(new File(EventCache.getCacheDir() + "/" + level), paths);
        List<File> files = new ArrayList<File>();
        for (String p : paths) files.add(new File(p));
        return files;
    }

    static List<JSONObject> onDisk(String level) {
        List<JSONObject> events = new ArrayList<JSONObject>();
        for (File f : files(level)) {
            try {
                // Each cache file holds one compressed JSON array; its events are added in
                // file-list order.
                JSONArray array = new JSONArray(ZipUtil.decompress(FileUtil.readFile(f)));
                for (int i = 0; i < array.length(); i++) events.add(array.getJSONObject(i));
            } catch (Exception e) {
                // being written; read again on the next poll
            }
        }
        return events;
    }

    static List<String> names(List<JSONObject> events) {
        List<String> names = new ArrayList<String>();
        // Event names sit in the "e" field.
        for (JSONObject e : events) names.add(e.optString("e"));
        return names;
    }

    private List<String> atServer() {
        // Names of the events StatsServer holds for this test's appId, in the order the server
        // lists them.
        return names(StatsServer.events(appId));
    }

    private JSONObject atServer(String name) {
        // Returns the first event with this name; a missing one fails the test with an
        // AssertionError naming it.
        for (JSONObject e : StatsServer.events(appId)) if (name.equals(e.optString("e"))) return e;
        throw new AssertionError(name + " not at the server");
    }

    @Test
    public void initAndEventsReachStatsServer() throws Exception {
        // A cache size of 1 fills a file with each cached event, so on a mobile network every
        // event becomes its own upload.
        StatsServer.setSetting(appId, "size", "1");
        Activity activity = activity("MOBILE");
        CCAnalyse.init(activity, appId, "ch1");
        // Gets true only once init has fetched this test's settings from the server.
        waitFor("settings from the server", 0, () -> AnalyseConfig.getCacheSize() == 1);
        waitFor("settings cached", 0, () -> new File(app.getFilesDir(), "joyCache/setting/" + appId + "/cache").exists());

        CCAnalyse.setUid("u42");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("level", "3");
        CCAnalyse.onEvent("open_shop", params, false);
        CCAnalyse.onEventBegin("battle", false);
        // Sleeps past one second, so the begin/end pair gets a duration d of at least 1.
        Thread.sleep(1100);
        CCAnalyse.onEventEnd("battle");
        CCAnalyse.onEventDuration("loading", 2500, false);
        CCAccount.accountLogin(CCAccount.createAccount("u42"));
        CCMission.onMissionBegin("m1");
        CCPayment.onChargeRequest("o1", "gems", 0.99, "USD", 100, CCPayment.CARD);
        CCPurchase.onPurchase("sword", 1, 50);
        CCVirtualCurrency.onReward(10, "quest", "gold");
        CCAnalyse.onResume(activity);
        CCAnalyse.onPause(activity);
        CCAccount.accountLogout();

        // setUid, onEventBegin and onResume add no event of their own; the size check below shows
        // the begin/end pair gives one battle and onResume with onPause one cc_active.
        List<String> sent = asList("cc_init", "open_shop", "battle", "loading", "cc_login", "cc_mission",
                "cc_payRequest", "cc_purchase", "cc_reward", "cc_active", "cc_logout");
        // Each poll advances the clock 1 s, which runs the delayed upload passes of the cache.
        waitFor("all events at the server", 1000, () -> atServer().containsAll(sent));
        assertEquals(sent.size(), atServer().size());
        assertEquals("3", atServer("open_shop").getJSONObject("p").getString("level"));
        // Once setUid has run, each event's "u" object carries the uid under key "28", still there
        // on the logout event.
        assertEquals("u42", atServer("open_shop").getJSONObject("u").getString("28"));
        assertEquals("u42", atServer("cc_logout").getJSONObject("u").getString("28"));
        assertEquals("o1", atServer("cc_payRequest").getJSONObject("p").getString("orderId"));
        assertTrue(atServer("battle").getLong("d") >= 1);
        assertEquals(2500, atServer("loading").getLong("d"));
        waitFor("uploaded files deleted", 1000, () -> files("h").isEmpty() && files("l").isEmpty());
    }

    @Test
    public void initFromManifestMetaData() throws Exception {
        Activity activity = activity("MOBILE");
        CCAnalyse.init(activity);
        assertTrue(CCAnalyse.isInit());
        // init(activity) alone reads app id and channel from the manifest's meta-data.
        assertEquals("YOUR_APP_ID", AppInfo.getAppId());
        assertEquals("YOUR_CHANNEL_ID", AppInfo.getChannel());
        // On a mobile network cc_init is cached under the high-priority level.
        waitFor("cc_init cached", 0, () -> names(onDisk("h")).contains("cc_init"));
    }

    @Test
    public void serverDownKeepsEventsForALaterRun() throws Exception {
        StatsServer.stop();
        network(app, "MOBILE");
        // initContext takes the application instead of an activity, and with the server down
        // nothing leaves the device.
        CCAnalyse.initContext(app, appId, "ch1");
        CCAnalyse.onEvent("offline", null, false);
        CCMission.onMissionFailed("m2", "boss");
        // onEvent with priority false goes to "l"; cc_init and the mission failure go to "h".
        waitFor("events on disk", 0, () -> names(onDisk("l")).contains("offline")
                && names(onDisk("h")).containsAll(asList("cc_init", "cc_missionFailed")));
        // Paths are kept before the restart, so later polls can check that these exact files were
        // deleted.
        List<File> cached = new ArrayList<File>(files("h"));
        cached.addAll(files("l"));
        assertTrue(atServer().isEmpty());

        // The statics are reset while the cache files stay, so the next init must find and send
        // them.
        restart();
        StatsServer.start();
        CCAnalyse.init(activity("MOBILE"), appId, "ch1");
        waitFor("cached events uploaded", 1000, () -> atServer().containsAll(asList("cc_init", "offline", "cc_missionFailed")));
        waitFor("their files deleted", 1000, () -> {
            for (File f : cached) if (f.exists()) return false;
            return true;
        });
    }

    @Test
    public void cutCacheFileIsDroppedAtTheNextRun() throws Exception {
        StatsServer.stop();
        network(app, "MOBILE");
        CCAnalyse.initContext(app, appId, "ch1");
        CCAnalyse.onEvent("cut", null, false);
        waitFor("event on disk", 0, () -> names(onDisk("l")).contains("cut"));
        // With the server down, this event is the only thing in "l", so the first file is the one
        // that holds it.
        File cut = files("l").get(0);
        // Counts this process's open descriptors through /proc/self/fd; 50 reads leaving fewer
        // than 25 new ones shows readFile closes what it opens.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 50; i++) FileUtil.readFile(cut);
        assertTrue("reads close their files", new File("/proc/self/fd").list().length < open + 25);
        byte[] data = FileUtil.readFile(cut);
        // Keeps the first half of the bytes; the next run must drop this file while still sending
        // its own cc_init.
        FileWriteUtil.writeFile(cut, Arrays.copyOf(data, data.length / 2));

        restart();
        StatsServer.start();
        CCAnalyse.init(activity("MOBILE"), appId, "ch1");
        waitFor("the cut file dropped, the rest sent", 1000, () -> !cut.exists() && atServer().contains("cc_init"));
    }

    @Test
    public void failedUploadIsKeptAndRetried() throws Exception {
        StatsServer.setSetting(appId, "size", "1");
        // The retry interval is in seconds, as the 59 s and 2 s clock steps below show.
        StatsServer.setSetting(appId, "retry", "60");
        Activity activity = activity("MOBILE");
        CCAnalyse.init(activity, appId, "ch1");
        waitFor("settings from the server", 0, () -> AnalyseConfig.getRetryInterval() == 60);
        // Sent while the server is up, so the server count starts at 2 before the refused uploads.
        CCAnalyse.onEvent("flush", null, true);
        waitFor("earlier events sent", 1000, () -> atServer().containsAll(asList("cc_init", "flush")));

        StatsServer.stop();
        // Baseline of refused connections, so the wait below sees a new refusal.
        int refused = StatsServer.refused();
        CCAnalyse.onEvent("retried1", null, false);
        CCAnalyse.onEvent("retried2", null, false);
        // With size 1 each event fills its own file, so two refused uploads leave two queued
        // files.
        waitFor("upload refused, files kept", 0,
                () -> StatsServer.refused() > refused && UploadManager.lowPriorityFiles.size() == 2);
        assertTrue(names(onDisk("l")).containsAll(asList("retried1", "retried2")));

        StatsServer.start();
        // 59 s is short of the 60 s retry interval, so nothing new may arrive.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        Thread.sleep(300);
        assertEquals(2, atServer().size());
        // Two more seconds pass the 60 s mark; the retry pass sends one file, and the count must
        // stay at 3 until a later pass.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor("retried after 60 s", 0, () -> atServer().size() == 3);
        Thread.sleep(300);
        assertEquals("one upload pass at a time", 3, atServer().size());
        // The second file goes in a pass one second later, driven by the 1000 ms advances.
        waitFor("next pass a second later", 1000, () -> atServer().size() == 4 && files("l").isEmpty());

        // a direct upload (Wi-Fi) that fails is cached instead
        StatsServer.stop();
        // On Wi-Fi events are posted at once; with the server down, that post fails and the event
        // is written to the cache.
        network(activity, "WIFI");
        CCAnalyse.onEvent("wifi_failed", null, false);
        waitFor("failed direct upload cached", 0, () -> names(onDisk("l")).contains("wifi_failed"));
    }

    @Test
    public void cacheChoiceByNetworkAndPriority() throws Exception {
        Activity activity = activity("WIFI");
        Locale before = Locale.getDefault();
        // The default locale stays Turkish until both events are sent, so the Wi-Fi check must
        // match the network name under it.
        Locale.setDefault(new Locale("tr", "TR")); // "WIFI" lowercases to "wıfı" here
        CCAnalyse.init(activity, appId, "ch1");
        CCAnalyse.onEvent("on_wifi", null, false);
        waitFor("sent at once on Wi-Fi", 0, () -> atServer().containsAll(asList("cc_init", "on_wifi")));
        Locale.setDefault(before);
        CCAnalyse.onPause(activity); // priority 1: cached even on Wi-Fi
        network(activity, "MOBILE");
        CCAnalyse.onEvent("low", null, false);
        CCAnalyse.onEvent("high", null, true);
        waitFor("cached by priority", 0, () -> names(onDisk("l")).contains("low")
                && names(onDisk("h")).containsAll(asList("cc_active", "high")));
        // Events posted at once never enter the cache, and priority alone picks the level: "low"
        // stays out of "h".
        assertFalse(names(onDisk("l")).contains("on_wifi"));
        assertFalse(names(onDisk("h")).contains("low"));
    }

    @Test
    public void cacheFileRotatesBySize() throws Exception {
        // The cap is in bytes, as the length check on the remaining file shows.
        StatsServer.setSetting(appId, "size", "150");
        CCAnalyse.init(activity("MOBILE"), appId, "ch1");
        waitFor("settings from the server", 0, () -> AnalyseConfig.getCacheSize() == 150);
        List<String> sent = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            Map<String, Object> params = new HashMap<String, Object>();
            // Values change with nanoTime and the index, so compressed files keep growing with
            // each event.
            params.put("n", Long.toString(System.nanoTime() * (i + 7), 36));
            CCAnalyse.onEvent("batch" + i, params, false);
            sent.add("batch" + i);
        }
        // Done once files have been sent, exactly one file remains, and server plus disk together
        // hold all twelve distinct names.
        waitFor("full files sent, the rest kept", 1000, () -> {
            List<String> all = new ArrayList<String>(atServer());
            if (all.isEmpty() || files("l").size() != 1) return false;
            all.addAll(names(onDisk("l")));
            return all.size() == sent.size() && all.containsAll(sent);
        });
        int uploaded = atServer().size();
        assertTrue("several events per file", uploaded >= 2);
        // Full files are sent in order, so the server holds exactly the first batches.
        assertEquals(sent.subList(0, uploaded), atServer());
        // The remaining file has not reached the cap, which is why it was kept.
        for (File f : files("l")) assertTrue(f.length() < 150);
    }

    @Test
    public void beginEndPairGivesDuration() throws Exception {
        CCAnalyse.init(activity("MOBILE"), appId, "ch1");
        // An end without a begin must record nothing.
        CCAnalyse.onEventEnd("never_begun");
        CCAnalyse.onEventBegin("boss", Collections.<String, Object>singletonMap("stage", "1"), false);
        // The second begin replaces the first, so the single boss event carries stage 2.
        CCAnalyse.onEventBegin("boss", Collections.<String, Object>singletonMap("stage", "2"), false);
        Thread.sleep(1100);
        CCAnalyse.onEventEnd("boss");
        // The first end closed the pair, so the second end adds nothing.
        CCAnalyse.onEventEnd("boss");
        // Events are cached in call order, so once marker is on disk, anything that boss produced
        // is too.
        CCAnalyse.onEvent("marker", null, false);
        waitFor("marker cached", 0, () -> names(onDisk("l")).contains("marker"));
        List<JSONObject> events = onDisk("l");
        assertEquals(asList("boss", "marker"), names(events));
        assertEquals("2", events.get(0).getJSONObject("p").getString("stage"));
        assertTrue(events.get(0).getLong("d") >= 1);
    }

    @Test
    public void deviceIdsAgreeAndSurviveARestart() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3"); // a phone answers both
        // Location permissions let the library read the cell location set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GsmCellLocation cell = new GsmCellLocation();
        // LAC 7 and cell id 99 show up in the device info under keys "61" and "60".
        cell.setLacAndCid(7, 99);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
        network(app, "MOBILE");
        CCAnalyse.initContext(app, appId, "ch1");

        // Each provider below must return this same id.
        String id = new CCSDKUniqueID().getUniqId(app);
        assertEquals("a1b2c3", CCSDKUniqueID.getCkID(app));
        assertEquals(id, new UidProvider().getUid(app));
        assertEquals(id, DeviceInfo.getDeviceId2());
        assertEquals("a1b2c3", DeviceInfo.getCkid());
        assertEquals(id, CCDevice.getDeviceId());
        assertEquals("a1b2c3", CCDevice.getCKId());
        JSONObject info = DeviceInfo.getDeviceInfo();
        assertEquals("GSM", info.getString("53"));
        assertEquals("99", info.getString("60"));
        assertEquals("7", info.getString("61"));

        restart();
        assertEquals("kept in the preferences", id, new CCSDKUniqueID().getUniqId(app));
        restart();
        SharedPreferences prefs = app.getSharedPreferences("coco_pref", Context.MODE_PRIVATE);
        // Clearing coco_pref removes the preference copy and leaves only the file copy, clog.
        prefs.edit().clear().commit();
        assertEquals("restored from the file copy", id, new UidProvider().getUid(app));
        // Reading from the file copy writes the id back into the cocouid preference.
        assertTrue(prefs.getString("cocouid", "").contains(id));

        // The file copy lives in DCIM when external storage is mounted, otherwise in the app's
        // cache dir.
        File copy = new File(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) : app.getCacheDir(), "clog");
        for (int i = 0; i < 2; i++) { // a file copy that is not JSON is mended from the preference copy
            restart();
            FileWriteUtil.writeFile(copy, "not json".getBytes());
            // Alternates between UidProvider and CCSDKUniqueID, so both paths must rewrite the
            // broken file.
            assertEquals(id, i == 0 ? new UidProvider().getUid(app) : new CCSDKUniqueID().getUniqId(app));
            assertTrue(new String(FileUtil.readFile(copy)).contains(id));
        }
        // the copies differ: only the newer preference copy fits this device (by its MAC)
        restart();
        // ACCESS_WIFI_STATE lets getMacAddress read the MAC that the preference copy is given
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
        JSONObject other = new JSONObject().put("anid", "x").put("imei", "x").put("mac", "x").put("uniqid", "other").put("time", 1);
        FileWriteUtil.writeFile(copy, other.toString().getBytes());
        // The preference copy has time 2 against 1 and this device's MAC, so it wins over the file
        // copy with uniqid "other".
        prefs.edit().putString("cocouid", other.put("mac", CCSDKUniqueID.getMacAddress(app)).put("uniqid", id).put("time", 2).toString()).commit();
        assertEquals(id, new UidProvider().getUid(app));
    }
}
