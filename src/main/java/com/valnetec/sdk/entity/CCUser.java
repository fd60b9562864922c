/*
 * Holds a logged-in user's fields as strings, serializes them into a JSONObject, and answers
 * whether an email or third-party binding exists. The binding checks test only whether the stored
 * string is non-empty, so both depend on those fields never being null.
 */
package com.valnetec.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class CCUser {
    /**
     * Every field starts as the empty string, so a fresh instance reports no email or third-party
     * binding and serializes without nulls.
     */
    private String uid = "";//用户uid
    private String un = "";//用户名
    private String ph = "";
    private String coco = "";
    private String sid = "";
    private String tkn = "";//用户登录token
    private String cert = "";
    private String adult = "";
    private String mal = "";//邮箱绑定就传邮箱 没有绑定就传空
    private String thd = "";//第三方绑定标识 没有绑定就传空

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUn() {
        return un;
    }

    public void setUn(String un) {
        this.un = un;
    }

    public String getPh() {
        return ph;
    }

    public void setPh(String ph) {
        this.ph = ph;
    }

    public String getCoco() {
        return coco;
    }

    public void setCoco(String coco) {
        this.coco = coco;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getTkn() {
        return tkn;
    }

    public void setTkn(String tkn) {
        this.tkn = tkn;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getAdult() {
        return adult;
    }

    public void setAdult(String adult) {
        this.adult = adult;
    }

    public String getMal() {
        return mal;
    }

    public void setMal(String mal) {
        this.mal = mal;
    }

    public String getThd() {
        return thd;
    }

    public void setThd(String thd) {
        this.thd = thd;
    }

    /**
     * Overwrites all ten fields in one call through the individual setters; mal and thd must be
     * non-null here or the isBinded checks later throw NullPointerException.
     */
    public void set(String uid, String un, String ph, String coco, String sid, String tkn, String cert, String adult, String mal, String thd) {
        setUid(uid);
        setUn(un);
        setPh(ph);
        setCoco(coco);
        setSid(sid);
        setTkn(tkn);
        setCert(cert);
        setAdult(adult);
        setMal(mal);
        setThd(thd);
    }

    public JSONObject toJson() {
        JSONObject userJson = new JSONObject();
        try {
            userJson.put("uid", uid);
            userJson.put("un", un);
            userJson.put("ph", ph);
            userJson.put("coco", coco);
            userJson.put("sid", sid);
            userJson.put("tkn", tkn);
            // Concatenating with "" turns a null cert into the text "null" instead of omitting the
            // key; the output key is iscert, not cert, and likewise isadult below.
            userJson.put("iscert", cert + "");
            userJson.put("isadult", adult + "");
            userJson.put("mal", mal);
            userJson.put("thd", thd);
        } catch (JSONException e) {
            // On a JSONException the error is only printed and the object built so far is still
            // returned, possibly missing later keys.
            e.printStackTrace();
        }
        return userJson;
    }

    /**
     * Any non-empty mal counts as bound; for example "a@b" gives true and "" gives false.
     */
    public boolean isBindedEmail() {
        return mal.length() > 0;
    }

    /**
     * Only thd is checked, so any non-empty third-party value reports Facebook as bound.
     */
    public boolean isBindedFacebook() {
        return thd.length() > 0;
    }
}
