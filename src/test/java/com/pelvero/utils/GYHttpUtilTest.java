/*
 * Checks that GYHttpUtil.requestData2String sorts the pairs by key whatever the map's order,
 * leaves values unencoded, and appends sign as the lowercase hex MD5 of that string followed by
 * the key.
 */
package com.pelvero.utils;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class GYHttpUtilTest {

    @Test
    public void bodyHasKeysSortedAndSignOfBodyFollowedByKey() throws Exception {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("time", 1700000000000L);
        data.put("rmb", 0.99);
        data.put("app_id", "cocogoogle");
        data.put("info", "支付前缓存");

        String body = GYHttpUtil.requestData2String("k3y", data);

        String sorted = "app_id=cocogoogle&info=支付前缓存&rmb=0.99&time=1700000000000";
        // %032x keeps leading zeros that BigInteger's plain hex form would drop.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest((sorted + "k3y").getBytes("UTF-8"))));
        assertEquals(sorted + "&sign=" + md5, body);
    }
}
