/*
 * Holds game settings as section-to-key-to-value maps. They are filled from a compressed cache
 * file at construction and updated from a server GET on refresh. The server callback merges the
 * reply with applySettings, then saveToCache writes the whole map back, so the next start loads
 * the last known values. Only string values are taken from JSON, and the typed getters parse them
 * on each read, falling back to the supplied default. init creates a single instance; getInstance
 * returns null before that.
 */
package com.valnetec.analyse;

import com.valnetec.http.GetRequest;
import com.valnetec.http.HttpManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏设置管理器
 *
 */
public class SettingManager implements Settings2 {

    /**
     * The shared instance; it is set once by init and never replaced.
     */
    private static SettingManager instance = null;

    // 配置获取服务器地址
    private static String SERVER_URL = "https://settings.example/as/s";

    /**
     * The outer key is the section, from the top-level JSON keys; the inner map holds each setting
     * key and its string value.
     */
    private Map<String, Map<String, Object>> settingMap = new HashMap<String, Map<String, Object>>();
    /**
     * Selects the cache file path; it is unrelated to the section names inside the JSON.
     */
    private String group = "Default";

    public static void init(String group) {
        // Later init calls are ignored even with a different group, so the first group wins.
        if (instance == null) {
            instance = new SettingManager(group);
        }
    }

    public static Settings2 getInstance() {
        return instance;
    }

    SettingManager(String group) {
        this.group = group;
        // Cached values are loaded synchronously, so the getters work before any refresh
        // completes.
        loadFromCache();
    }

    //=========================================
    // external api
    //=========================================

    @Override
    public synchronized void refresh() {
        // Returns at once; values change only when SettingCallback receives an ok reply.
        requestFromServer();
    }

    @Override
    public synchronized Object getObject(String section, String key) {
        Object object = null;
        // Reads never create a section, so a missing section gives null and the getters return
        // their default.
        Map<String, Object> groupMap = getOrCreateMap(section, false);
        if (groupMap != null) {
            object = groupMap.get(key);
        }

        return object;
    }

    @Override
    public synchronized String getString(String section, String key, String def) {
        String value = def;
        Object object = getObject(section, key);
        if (object != null) {
            // Any stored value is converted with String.valueOf.
            value = String.valueOf(object);
        }

        return value;
    }

    @Override
    public synchronized int getInt(String section, String key, int def) {
        int value = def;
        Object object = getObject(section, key);
        if (object != null) {
            try {
                // For example, "42" gives 42, while "4.5" throws NumberFormatException, which is
                // logged and the default is kept.
                value = Integer.parseInt(String.valueOf(object));
            } catch (Exception e) {
                Logger.error("setting parse int exception " + e.getMessage());
            }
        }

        return value;
    }

    @Override
    public synchronized boolean getBoolean(String section, String key, boolean def) {
        boolean value = def;
        Object object = getObject(section, key);
        if (object != null) {
            try {
                // Boolean.valueOf returns true only for "true" in any case. Any other text, such
                // as "yes", gives false, not the default.
                value = Boolean.valueOf(String.valueOf(object));
            } catch (Exception e) {
                Logger.error("setting parse boolean exception " + e.getMessage());
            }
        }

        return value;
    }

    @Override
    public synchronized double getDouble(String section, String key, double def) {
        double value = def;
        Object object = getObject(section, key);
        if (object != null) {
            try {
                // For example, "3" gives 3.0; text that cannot be parsed is logged and the default
                // is kept.
                value = Double.valueOf(String.valueOf(object));
            } catch (Exception e) {
                Logger.error("setting parse double exception " + e.getMessage());
            }

        }

        return value;
    }

    //=========================================
    // inner methods
    //=========================================

    private void put(String section, String key, Object obj) {
        Map<String, Object> groupMap = getOrCreateMap(section, true);
        if (groupMap != null) {
            groupMap.put(key, obj);
        }
    }

    private Map<String, Object> getOrCreateMap(String key, boolean create) {
        Map<String, Object> groupMap = null;
        groupMap = settingMap.get(key);
        // Only put passes create=true; reads pass false so that empty sections are not added.
        if (create && groupMap == null) {
            groupMap = new HashMap<String, Object>();
            settingMap.put(key, groupMap);
        }

        return groupMap;
    }

    private void loadFromCache() {
        Logger.debug("load setting from cache");
        String settingString = readCache();
        applySettings(settingString);
    }

    private void requestFromServer() {
        // buildParams returns "" on failure, so the request is then sent with no query string.
        String url = SERVER_URL + buildParams();
        Logger.debug("get setting from " + url);
        GetRequest httpGet = new GetRequest(url);
        HttpManager.getInstance().sendRequest(httpGet, new SettingCallback(this));
    }

    private String buildParams() {
        String result = "";
        JSONObject jsonObject = new JSONObject();

        try {
            // Parameter keys are numeric strings; the values come from DeviceInfo, SdkConfig and
            // AppInfo.
            jsonObject.put("4", DeviceInfo.getCkid());
            jsonObject.put("5", SdkConfig.version);

            jsonObject.put("7", AppInfo.getAppId());
            jsonObject.put("8", AppInfo.getVersion());
            jsonObject.put("9", AppInfo.getChannel());

            jsonObject.put("47", DeviceInfo.getDeviceId2());
            Logger.debug("make params " + jsonObject.toString());

            // 进行md5生成
            List<String> keyList = new ArrayList<String>();

            keyList.add(DeviceInfo.getCkid());
            keyList.add(SdkConfig.version);
            keyList.add(AppInfo.getAppId());
            keyList.add(AppInfo.getVersion());
            keyList.add(AppInfo.getChannel());
            keyList.add(DeviceInfo.getDeviceId2());
            String dockingKey = "";
            for (int i = 0; i < keyList.size(); i++) {
                // Values v1 to v6, in this list order, join to "v1&v2&v3&v4&v5&v6&" with a
                // trailing ampersand. The MD5 of that string is sent under key "99", so the order
                // must not change.
                dockingKey += keyList.get(i) + "&";
            }

            String md5 = DataUtils.md5(dockingKey);
            jsonObject.put("99", md5);
            Logger.debug("make params md5 " + md5);

            result = "?";
            // The query follows the JSON key iteration order, appends values as they are, and ends
            // with "&", for example "?4=a&5=b&".
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next().toString();
                String value = jsonObject.getString(key);
                result += key + "=" + value + "&";
            }
        } catch (Exception e) {
            Logger.debug("makeParams execption, " + e.getMessage());
            result = "";
        }

        return result;
    }

    final void applySettings(String settingString) {
        // A null string, from a missing or unreadable cache, leaves the map unchanged.
        if (settingString != null) {
            Logger.debug("read setting cache: " + settingString);
            try {
                JSONObject srcJsonObj = new JSONObject(settingString);
                if (srcJsonObj != null) {
                    Iterator gpIter = srcJsonObj.keys();
                    String group = null;
                    Object groupValue = null;
                    while (gpIter.hasNext()) {
                        group = (String) gpIter.next();
                        groupValue = srcJsonObj.get(group);
                        // Top-level values that are not objects are skipped, and within a section
                        // only String values are stored. For example,
                        // {"ui":{"theme":"dark","count":3}} keeps only theme.
                        if (groupValue instanceof JSONObject) {
                            JSONObject itemJOBJ = (JSONObject) groupValue;
                            Iterator itemIter = itemJOBJ.keys();
                            String key = null;
                            Object value = null;
                            while (itemIter.hasNext()) {
                                key = (String) itemIter.next();
                                value = itemJOBJ.get(key);
                                if (value instanceof String) {
                                    put(group, key, value);
                                }
                            }
                        }
                    }

                }
            } catch (JSONException e) {
                Logger.debug("load setting exception " + e.getMessage());
            }
        }
    }

    private String getCacheFilePath() {
        String cacheDir = StorageUtil.getStoragePath();
        // Sandbox settings go to a separate subtree, so they never overwrite the normal cache.
        if (AnalyseHub.getSandbox() == "true") {
            cacheDir += "joyCache/setting/Sandbox/" + group + "/cache";

        } else {
            cacheDir += "joyCache/setting/" + group + "/cache";
        }
        return cacheDir;
    }

    final void saveToCache() {
        JSONObject jsonObj = new JSONObject();
        // Each section becomes a nested JSON object. The whole map is written, replacing the
        // previous cache file.
        Iterator iter = settingMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            Map<String, Object> val = (Map<String, Object>) entry.getValue();
            try {
                jsonObj.put(key, new JSONObject(val));
            } catch (JSONException e) {
                Logger.debug("save cache exception " + e.getMessage());
            }
        }

        String filePath = getCacheFilePath();
        try {
            // Compressed with ZipUtil, the same format that readCache decompresses.
            FileWriteUtil.writeFile(filePath, ZipUtil.compress(jsonObj.toString()));
        } catch (IOException e) {
            Logger.debug("write file exception " + e.getMessage());
        }
    }

    private String readCache() {
        byte[] datas = null;
        String filePath = getCacheFilePath();
        try {
            // A missing or unreadable file is logged and leaves datas null, so readCache returns
            // null.
            datas = FileUtil.readFile(filePath);
        } catch (IOException e) {
            Logger.debug("read setting cache failed");
        }

        String cacheString = null;
        try {
            if (datas != null) {
                cacheString = ZipUtil.decompress(datas);
            }
        } catch (UnsupportedEncodingException e) {
            Logger.debug("get cache UnsupportedEncodingException " + e.getMessage());
        } catch (DataFormatException e) {
            Logger.debug("get cache DataFormatException " + e.getMessage());
        }

        return cacheString;
    }
}
