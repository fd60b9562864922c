/*
 * One key/value pair rendered as key=value through the value's toString, so a null value throws
 * NullPointerException.
 */
package com.pelvero.utils;

class HttpParam{
    public HttpParam(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String key;
    public Object value;

    @Override
    public String toString() {
        return key + "=" + value.toString();
    }
}
