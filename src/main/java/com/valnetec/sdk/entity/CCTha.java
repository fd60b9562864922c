/*
 * Mutable holder for three strings, filled either one at a time through its setters or all at once
 * with set, which overwrites every field, including with null arguments.
 */
package com.valnetec.sdk.entity;

public class CCTha {

    private String tuid, thd, tun;

    public String getTuid() {
        return tuid;
    }

    public void setTuid(String tuid) {
        this.tuid = tuid;
    }

    public String getThd() {
        return thd;
    }

    public void setThd(String thd) {
        this.thd = thd;
    }

    public String getTun() {
        return tun;
    }

    public void setTun(String tun) {
        this.tun = tun;
    }

    public void set(String tuid, String thd, String tun) {
        this.tuid = tuid;
        this.thd = thd;
        this.tun = tun;
    }
}
