/*
 * Holds the statistics record for one network request, adding request-specific fields to the base
 * record; copy duplicates it field by field and convertJSON adds these fields to the JSON from the
 * base class.
 */
package io.rong.imlib.stats.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestStatsModel extends BaseStatsModel {
    public int ptc;
    public int pr;
    public int spr;
    public String hos;
    public String dip;
    /**
     * dt and ddu start at -1 and dh at an empty string, so these keys are still written with those
     * values when never set.
     */
    public int dt = -1;
    public long ddu = -1;
    public String dh = "";
    public Integer idx;
    public Integer rct;
    public String cpd;
    public int rsn;
    public String nvid;

    /**
     * Also copies the base fields cr, net, fg, cod, dur and bid; String and Integer references are
     * shared, which is harmless because both are immutable.
     */
    public NetRequestStatsModel copy() {
        NetRequestStatsModel p = new NetRequestStatsModel();
        p.ptc = this.ptc;
        p.cr = this.cr;
        p.net = this.net;
        p.fg = this.fg;
        p.cod = this.cod;
        p.dur = this.dur;
        p.pr = this.pr;
        p.spr = this.spr;
        p.hos = this.hos;
        p.dip = this.dip;
        p.dt = this.dt;
        p.ddu = this.ddu;
        p.dh = this.dh;
        p.bid = this.bid;
        p.idx = this.idx;
        p.rct = this.rct;
        p.cpd = this.cpd;
        p.rsn = this.rsn;
        p.nvid = this.nvid;
        return p;
    }

    @Override
    protected JSONObject convertJSON() {
        // Builds on the base class's JSON so these keys sit next to the base keys in one object.
        JSONObject json = super.convertJSON();
        try {
            json.put("ptc", this.ptc);
            json.put("pr", this.pr);
            json.put("spr", this.spr);
            json.put("hos", this.hos);
            json.put("dip", this.dip);
            json.put("dt", this.dt);
            json.put("ddu", this.ddu);
            json.put("dh", this.dh);
            // idx and rct are Integer, so they can be null; org.json's put with a null value
            // removes the key instead of storing null, and the String fields behave the same.
            json.put("idx", this.idx);
            json.put("rct", this.rct);
            json.put("cpd", this.cpd);
            json.put("rsn", this.rsn);
            json.put("nvid", this.nvid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
