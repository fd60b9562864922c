/*
 * Handles the settings server reply. When the parsed status is "ok", the data object is handed to
 * SettingManager to merge and then cache. A failed request or bad JSON is only logged, and the
 * settings already loaded stay in place.
 */
package com.valnetec.analyse;

import com.valnetec.http.RequestEntry;
import com.valnetec.http.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏设置请求回调
 *
 */
class SettingCallback implements ResponseListener {

    final SettingManager manager;


    SettingCallback(SettingManager settingManager) {
        this.manager = settingManager;
    }

    @Override
    public void onResponseData(RequestEntry requestEntry, String data) {
        Logger.debug("load setting from server " + data);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString throws JSONException when status is missing, which the catch below logs.
            String status = jsonObject.getString("status");
            if (status.equals("ok")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                if (dataObject != null) {
                    // applySettings merges into the current map, so keys absent from the reply
                    // keep their earlier values. saveToCache then writes the merged map, not just
                    // the reply.
                    manager.applySettings(dataObject.toString());
                    manager.saveToCache();
                }
            }
        } catch (JSONException e) {
            Logger.debug("loadSettingFromServer exception, " + e.getMessage());
        }
    }

    @Override
    public void onFailure(RequestEntry requestEntry) {
        Logger.debug("load setting from server failed");
    }

}
