/*
 * Checks two things the account calls rely on, under Robolectric with a plain Activity. The first
 * is how CCResultUtil.parseServerReturn turns a raw server answer into a JSON object with error,
 * res and data for a given interface type. The second is how CCSystem.saveLoginedUser persists
 * logins that are then read back through CCCacheManager. setUp empties the cache before each test,
 * so the second test's counts and order start from no latest user and no listed users.
 */
package com.valnetec.sdkmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;

import com.valnetec.analyse.FileUtil;
import com.valnetec.analyse.ZipUtil;
import com.valnetec.sdk.CCCacheUser;
import com.valnetec.sdk.core.CCSystem;
import com.valnetec.sdkmodel.util.CCCacheManager;
import com.valnetec.sdkmodel.util.CCResultUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the account calls rest on: the server answer mapping and the user cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CCAccountRulesTest {
    /**
     * Taken in setUp for the test activity; the second test reads through it what CCSystem wrote.
     */
    private CCCacheManager cache;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // CCSystem gets the same activity as both game activity and context that the cache manager
        // is built from.
        CCSystem.getInstance().setGameActivity(activity);
        CCSystem.getInstance().setGameContext(activity);
        cache = CCCacheManager.getInstance(activity);
        // This clears the latest user, and the loop below removes each listed user.
        // readAllCacheUser can give null when no named user is stored, as asserted later, hence
        // the null check in the loop condition.
        cache.deleteCacheUser();
        List<CCCacheUser> all = cache.readAllCacheUser();
        for (int i = 0; all != null && i < all.size(); i++) {
            cache.delOneCacheUser(all.get(i));
        }
    }

    /**
     * Any result that is not valid JSON throws here and fails the test.
     */
    private static JSONObject parse(int type, String answer) throws Exception {
        return new JSONObject(CCResultUtil.parseServerReturn(type, answer));
    }

    @Test
    public void parseServerReturnMapsTheServerAnswer() throws Exception {
        // An answer without "res" counts as success: error 0, with the fields returned under data.
        JSONObject ok = parse(CCResultUtil.IT_LOGIN, "{\"uid\":\"7\",\"un\":\"ann\"}");
        assertEquals(0, ok.getInt("error"));
        assertEquals("ann", ok.getJSONObject("data").getString("un"));

        // An empty answer maps to NETWORK_DISCONNECTED with res -1.
        JSONObject none = parse(CCResultUtil.IT_LOGIN, "");
        assertEquals(CCResultUtil.NETWORK_DISCONNECTED, none.getInt("error"));
        assertEquals(-1, none.getInt("res"));

        // Unparsable text gives DATA_ERROR with res -3. An empty or non-numeric res gives
        // DATA_ERROR as well.
        JSONObject bad = parse(CCResultUtil.IT_LOGIN, "not json");
        assertEquals(CCResultUtil.DATA_ERROR, bad.getInt("error"));
        assertEquals(-3, bad.getInt("res"));
        assertEquals(CCResultUtil.DATA_ERROR, parse(CCResultUtil.IT_LOGIN, "{\"res\":\"\"}").getInt("error"));
        assertEquals(CCResultUtil.DATA_ERROR, parse(CCResultUtil.IT_LOGIN, "{\"res\":\"busy\"}").getInt("error"));

        // Known codes map to their error (108 and 126), and an unlisted code such as 999 falls to
        // UNKNOWN_ERROR.
        assertEquals(CCResultUtil.UN_PWD_ERROR, parse(CCResultUtil.IT_LOGIN, "{\"res\":\"108\"}").getInt("error"));
        assertEquals(CCResultUtil.SID_ERROR, parse(CCResultUtil.IT_LOGIN_SID, "{\"res\":\"126\"}").getInt("error"));
        assertEquals(CCResultUtil.UNKNOWN_ERROR, parse(CCResultUtil.IT_LOGIN, "{\"res\":\"999\"}").getInt("error"));
        // codes read by interface type
        assertEquals(CCResultUtil.MORE_COCOID, parse(CCResultUtil.IT_LOGIN, "{\"res\":\"140\"}").getInt("error"));
        // The same code maps differently by interface: 140 is MORE_COCOID on login but
        // PHONE_REGISTED on phone registration. Likewise 213 is a frequency error before login but
        // CAPTCHA_ERROR on validation.
        assertEquals(CCResultUtil.PHONE_REGISTED, parse(CCResultUtil.IT_REGIST_PH, "{\"res\":\"140\"}").getInt("error"));
        assertEquals(CCResultUtil.CAPTCHA_GET_FREQUENTLY, parse(CCResultUtil.IT_CAPTCHA_BEFORE_LOGIN, "{\"res\":\"213\"}").getInt("error"));
        assertEquals(CCResultUtil.CAPTCHA_ERROR, parse(CCResultUtil.IT_VALIDATION, "{\"res\":\"213\"}").getInt("error"));
        assertEquals(CCResultUtil.IDCARD_ERROR, parse(CCResultUtil.IT_REALNAME_REG, "{\"res\":\"216\"}").getInt("error"));
        // 141 keeps only uid, mid and the phone as the name
        JSONObject data = parse(CCResultUtil.IT_LOGIN, "{\"res\":\"141\",\"uid\":\"7\",\"ph\":\"13800000000\",\"sid\":\"s\"}")
                .getJSONObject("data");
        assertEquals("13800000000", data.getString("un"));
        assertFalse(data.has("sid"));
    }

    /**
     * coco and sid are derived from the uid, for example uid "3" gives coco "c3" and sid "s3", so
     * each test user differs.
     */
    private static JSONObject user(String uid, String un) throws Exception {
        return new JSONObject().put("uid", uid).put("un", un).put("coco", "c" + uid).put("sid", "s" + uid);
    }

    /**
     * Builds an answer already in the parsed success shape, which is what saveLoginedUser is fed
     * here.
     */
    private static String answer(JSONObject user) throws Exception {
        return new JSONObject().put("error", 0).put("res", 0).put("data", user).toString();
    }

    @Test
    public void aLoginIsCachedCompressedAndOnlyNamedUsersEnterTheList() throws Exception {
        // A user with an empty name still becomes the latest user, but the user list stays null.
        CCSystem.getInstance().saveLoginedUser(answer(user("1", "")));
        assertEquals("1", cache.readLatestCacheUser().getUid());
        assertNull(cache.readAllCacheUser());

        // the file holds the user JSON zlib-compressed
        String path = cache.getAvailableMainPath() + "/joyCache/sdk/userCacheOne";
        // The raw file bytes must decompress through ZipUtil back to the user JSON.
        assertEquals("1", new JSONObject(ZipUtil.decompress(FileUtil.readFile(path))).getString("uid"));

        // Trace: logins 2, 3, 4, 5 and then 3 again. The repeated 3 moves to the front instead of
        // adding a second entry, and the cap of three drops 2, leaving 3, 5, 4.
        for (String uid : new String[] {"2", "3", "4", "5", "3"}) {
            CCSystem.getInstance().saveLoginedUser(answer(user(uid, "user" + uid)));
        }
        // newest first, one entry per uid, at most three
        List<CCCacheUser> list = cache.readAllCacheUser();
        assertEquals(3, list.size());
        assertEquals("3", list.get(0).getUid());
        assertEquals("5", list.get(1).getUid());
        assertEquals("4", list.get(2).getUid());

        // deleting the latest user from the list also deletes it as the latest
        cache.delOneCacheUser(list.get(0));
        // Removing uid 3 leaves 5 and 4. Since 3 was also the latest user, readLatestCacheUser now
        // gives null.
        assertEquals(2, cache.readAllCacheUser().size());
        assertNull(cache.readLatestCacheUser());
    }
}
