package com.valnetec.analyse;

/**
 * 游戏设置接口
 *
 */
public interface Settings2 {
    void refresh();

    Object getObject(String key, String def);

    String getString(String key, String def, String def2);

    int getInt(String key, String def, int def2);

    boolean getBoolean(String key, String def, boolean def2);

    double getDouble(String key, String def, double def2);
}
