/*
 * Read access to sectioned settings through typed getters that take a default for missing values,
 * plus refresh to request new values from the server.
 */
package com.valnetec.analyse;

/**
 * 游戏设置接口
 *
 */
public interface Settings2 {
    void refresh();

    Object getObject(String section, String key);

    String getString(String section, String key, String def);

    int getInt(String section, String key, int def);

    boolean getBoolean(String section, String key, boolean def);

    double getDouble(String section, String key, double def);
}
