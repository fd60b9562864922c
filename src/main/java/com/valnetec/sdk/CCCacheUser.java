/*
 * Holds one user's account record as string fields, each starting as the empty string, with a
 * plain getter and setter per field and Java serialization support. toJson exports one subset of
 * the fields under short keys and leaves out any value that is null or empty. prints builds a
 * newline-separated key=value dump of a different, overlapping subset. No method calls any other
 * except toJson delegating each key to addToJSON.
 */
package com.valnetec.sdk;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CCCacheUser implements Serializable
{

	/**
	 * Java serialization compares this number on read, so changing it makes instances written
	 * under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Every field defaults to "" rather than null, so getters return "" until set; setters accept
	 * null unchanged, and toJson treats null the same as "".
	 */
	private String ckid = "";
	private String st = "";
	private String un = "";
	private String ali = "";
	private String uid = "";
	private String sid = "";
	private String gen = "";
	private String dg = "";
	private String lev = "";
	private String coco = "";
	private String ava = "";
	private String atp = "";
	private String scr = "";
	private String ph = "";
	private String cd = "";
	private String tkn = "";
	private String pbg = "";
	private String vip = "";
	private String tuid = "";
	private String tun = "";
	private String aid = "";
	private String gt = "";
	private String qq = "";
	private String cert = "";
	private String adult = "";
	private String mal = "";
	private String thd = "";
	
	private String tmail = "";
	
	public String getCkid() {
		return ckid;
	}
	public void setCkid(String ckid) {
		this.ckid = ckid;
	}
	public String getSt() {
		return st;
	}
	public void setSt(String st) {
		this.st = st;
	}
	public String getUn() {
		return un;
	}
	public void setUn(String un) {
		this.un = un;
	}
	public String getAli() {
		return ali;
	}
	public void setAli(String ali) {
		this.ali = ali;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getSid() {
		return sid;
	}
	public void setSid(String sid) {
		this.sid = sid;
	}
	public String getGen() {
		return gen;
	}
	public void setGen(String gen) {
		this.gen = gen;
	}
	public String getDg() {
		return dg;
	}
	public void setDg(String dg) {
		this.dg = dg;
	}
	public String getLev() {
		return lev;
	}
	public void setLev(String lev) {
		this.lev = lev;
	}
	public String getCoco() {
		return coco;
	}
	public void setCoco(String coco) {
		this.coco = coco;
	}
	public String getAva() {
		return ava;
	}
	public void setAva(String ava) {
		this.ava = ava;
	}
	public String getAtp() {
		return atp;
	}
	public void setAtp(String atp) {
		this.atp = atp;
	}
	public String getScr() {
		return scr;
	}
	public void setScr(String scr) {
		this.scr = scr;
	}
	public String getPh() {
		return ph;
	}
	public void setPh(String ph) {
		this.ph = ph;
	}
	public String getCd() {
		return cd;
	}
	public void setCd(String cd) {
		this.cd = cd;
	}
	public String getTkn() {
		return tkn;
	}
	public void setTkn(String tkn) {
		this.tkn = tkn;
	}
	public String getPbg() {
		return pbg;
	}
	public void setPbg(String pbg) {
		this.pbg = pbg;
	}
	public String getVip() {
		return vip;
	}
	public void setVip(String vip) {
		this.vip = vip;
	}
	public String getTuid() {
		return tuid;
	}
	public void setTuid(String tuid) {
		this.tuid = tuid;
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
	
	public String getTun() {
		return tun;
	}
	public void setTun(String tun) {
		this.tun = tun;
	}
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getGt() {
		return gt;
	}
	public void setGt(String gt) {
		this.gt = gt;
	}
	public String getQq() {
		return qq;
	}
	public void setQq(String qq) {
		this.qq = qq;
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
	
	public String getTmail() {
		return tmail;
	}

	public void setTmail(String tmail) {
		this.tmail = tmail;
	}

	/**
	 * Writes ali, ava, atp, gt, uid, un, ph, coco, sid, tkn, adult, cert, mal and thd in that
	 * order into a new object. A JSONException from any put is swallowed, so the caller gets
	 * whatever keys were added before it rather than an exception. Example: ali = "a", ava = ""
	 * and everything else empty gives {"ali":"a"}.
	 */
	public JSONObject toJson()
	{
		JSONObject ret = new JSONObject();
		try
		{
			this.addToJSON(ret, "ali", ali);
			this.addToJSON(ret, "ava", ava);
			this.addToJSON(ret, "atp", atp);
			this.addToJSON(ret, "gt", gt);
			this.addToJSON(ret, "uid", uid);
			this.addToJSON(ret, "un", un);
			this.addToJSON(ret, "ph", ph);
			this.addToJSON(ret, "coco", coco);
			this.addToJSON(ret, "sid", sid);
			this.addToJSON(ret, "tkn", tkn);
			// The JSON keys differ from the field names here: adult is written as "isadult" and
			// cert as "iscert", so readers of this JSON must use those keys.
			this.addToJSON(ret, "isadult", adult);
			this.addToJSON(ret, "iscert", cert);
			this.addToJSON(ret, "mal", mal);
			this.addToJSON(ret, "thd", thd);
		} 
		catch(Exception e){}
		
		return ret;
	}
	/**
	 * Skips null and zero-length values, so an unset field is absent from the JSON instead of
	 * appearing as an empty string.
	 */
	private void addToJSON(JSONObject obj, String key, String str) throws JSONException
	{
		if(str != null && str.length() > 0)
			obj.put(key, str);
	}
	
	/**
	 * Starts with two blank lines, then one "key=value" line per field. A null field prints as
	 * "null" through string concatenation. It includes st, gen, dg, lev, scr, cd, pbg and vip,
	 * which toJson leaves out, and omits un, ali, uid and gt, which toJson writes.
	 */
	public String prints()
	{
		return "\n\nst=" + st + "\n" +
				"sid=" + sid + "\n" +
				"gen=" + gen + "\n" +
				"dg=" + dg + "\n" +
				"lev=" + lev + "\n" +
				"coco=" + coco + "\n" +
				"ava=" + ava + "\n" +
				"atp=" + atp + "\n" +
				"scr=" + scr + "\n" +
				"ph=" + ph + "\n" +
				"cd=" + cd + "\n" +
				"tkn=" + tkn + "\n" +
				"pbg=" + pbg + "\n" +
				"vip=" + vip +"\n" +
				"isadult=" + adult + "\n" +
				"iscert=" + cert + "\n" + 
				"mal=" + mal + "\n" + 
				"thd=" + thd + "\n";
	}
}
