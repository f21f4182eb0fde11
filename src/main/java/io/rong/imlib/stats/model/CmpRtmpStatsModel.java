/*
 * Builds a connection stats record from a ConnectStatsOption plus the caller's spr, ec and ssid.
 * convertJSON turns it into a flat JSON object that carries the fixed protocol version 2, a VPN
 * flag and a timestamp taken at serialization time.
 */
package io.rong.imlib.stats.model;

import io.rong.imlib.NativeClient;
import io.rong.imlib.common.NetUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上行日志数据结构定义.
 * 埋点项：cid/spr/ec/v/ssid/count/vpn/sts
 * param: "spr": 2,
 *         "ec": 31004,
 *         "cid": "748dae466a654375924b6d9511856d99_1",
 *         "v": 2, // 埋点协议版本
 *         "ssid": "0b9d0743b04b4714bd0c71357f7efe94_4",
 *         "count": 1,
 *         "vpn": 0,
 *         "sts": 1689666891840
 */

public class CmpRtmpStatsModel extends BaseStatsModel {

    private String cid;
    private int spr;
    private int ec;
    private final int v = 2;
    private int count;
    private String ssid;

    public CmpRtmpStatsModel(final ConnectStatsOption option, final int spr, final int ec, final String ssid) {
        // The connection id is the option's uuid, an underscore and its retry count, so uuid
        // "ab12" at retry 3 gives "ab12_3". The option is read only here, so later changes to it
        // are not reflected.
        this.cid = option.getUuid() + "_" + option.getRetryCount();
        this.spr = spr;
        this.ec = ec;
        this.count = option.getRetryCount();
        this.ssid = ssid;
    }

    @Override
    protected JSONObject convertJSON() {
        JSONObject obj = super.convertJSON();
        try {
            obj.put("cid", cid);
            obj.put("spr", spr);
            obj.put("ec", ec);
            obj.put("v", v);
            obj.put("ssid", ssid);
            obj.put("count", count);
            // VPN state and sts are read on each conversion, so two toJson calls on one instance
            // can give different values.
            obj.put("vpn", NetUtils.checkVPN(NativeClient.getApplicationContext()));
            obj.put("sts", System.currentTimeMillis());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
