/*
 * Holds the stats for one network request on top of the shared fields of BaseStatsModel, can
 * duplicate itself field by field, and adds its own keys when the record is turned into JSON.
 */
package io.rong.imlib.stats.model;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestStatsModel extends BaseStatsModel {
    public int ptc;
    public int pr;
    public int spr;
    public String hos; // 请求的 host
    public String dip; // 使用的IP地址
    /**
     * dt and ddu start at -1 and dh at an empty string, so a record that never gets these values
     * still writes them to JSON.
     */
    public int dt = -1;
    public long ddu = -1; // 探测耗时(ms)
    public String dh = ""; //探测包 header 内容

    /**
     * Assigns every own and inherited field one by one; the cr list is shared by reference, not
     * duplicated.
     */
    public NetRequestStatsModel copy() {
        NetRequestStatsModel newModel = new NetRequestStatsModel();
        newModel.ptc = ptc;
        newModel.cr = cr;
        newModel.net = net;
        newModel.fg = fg;
        newModel.cod = cod;
        newModel.dur = dur;
        newModel.pr = pr;
        newModel.spr = spr;
        newModel.hos = hos;
        newModel.dip = dip;
        newModel.dt = dt;
        newModel.ddu = ddu;
        newModel.dh = dh;
        newModel.bid = bid;
        return newModel;
    }

    @Override
    protected JSONObject convertJSON() {
        JSONObject json = super.convertJSON();
        try {
            json.put("ptc", ptc);
            json.put("pr", pr);
            json.put("spr", spr);
            json.put("hos", hos);
            json.put("dip", dip);
            json.put("dt", dt);
            json.put("ddu", ddu);
            json.put("dh", dh);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
