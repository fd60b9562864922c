/*
 * Collects key/value pairs, orders them by key and renders them as an ampersand-joined string that
 * ends in an MD5 sign over that string plus a log key. Callers add every pair, then call sort,
 * then toString.
 */
package com.pelvero.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class HttpParams {

    private String _logKey;

    public HttpParams(String logKey) {
        _logKey = logKey;
    }

    public void addParam(String key, Object value) {
        HttpParam o = new HttpParam(key, value);
        _dataList.add(o);
    }

    private List<HttpParam> _dataList = new ArrayList<HttpParam>();

    public void sort() {
        // Orders by String.compareTo, so uppercase keys sort before lowercase and a10 before a2;
        // the sort is stable, so repeated keys keep their insertion order.
        Collections.sort(_dataList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                HttpParam mlhs = (HttpParam) lhs;
                HttpParam mrhs = (HttpParam) rhs;
                return mlhs.key.compareTo(mrhs.key);
            }
        });
    }

    @Override
    public String toString() {
        String res = "";
        for (HttpParam httpParam : _dataList) {
            // The separator goes only between pairs.
            if (res != "") {
                res += '&';
            }
            res += httpParam.toString();
        }
        // The sign covers the joined pairs with the log key appended directly after them; with no
        // pairs the result starts with &sign=.
        res += "&sign=" + stringToMD5(res + _logKey);
        return res;
    }

    private String stringToMD5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Each byte becomes two lowercase hex digits, with a leading 0 for values below 0x10,
            // so 0x0A gives 0a and the whole digest gives 32 characters.
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }
}
