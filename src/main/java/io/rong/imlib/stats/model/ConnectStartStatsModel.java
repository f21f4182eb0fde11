/*
 * Records the start of a connection attempt. The constructor copies the id, retry count and reason
 * from a ConnectStatsOption and takes spr, net, stage and time limit from the caller. convertJSON
 * then adds the VPN state and the current time.
 */
package io.rong.imlib.stats.model;

import io.rong.imlib.NativeClient;
import io.rong.imlib.common.NetUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上行日志数据结构定义.
 * 埋点项：cid/reason/cr/net/stage/spr/timelimit/vpn/sts
 */

public class ConnectStartStatsModel extends AbstractBaseStatsModel {

    private String cid;
    private int retryCount;
    private int reason;
    /**
     * This field is never reassigned from the initial empty list, so "cr" is always written as [].
     */
    private List<String> cr = Collections.emptyList();
    private int spr;
    private String net;
    private int stage;
    private int timeLimit;

    public ConnectStartStatsModel(final ConnectStatsOption option, final int spr, final String net, final int stage, int timeLimit) {
        // The cid has the same form as in the other models: uuid, "_", then retry count. For
        // example, uuid "ab12" at retry 0 gives "ab12_0".
        this.cid = option.getUuid() + "_" + option.getRetryCount();
        this.retryCount = option.getRetryCount();
        this.reason = option.getRsn();

        this.spr = spr;
        this.net = net;
        this.stage = stage;
        this.timeLimit = timeLimit;
    }

    @Override
    protected JSONObject convertJSON() {
        JSONObject obj = super.convertJSON();
        try {
            obj.put("cid", cid);
            obj.put("reason", reason);
            obj.put("cr", new JSONArray(cr));
            // With Android's JSONObject, a null net removes the key instead of writing a null
            // value.
            obj.put("net", net);
            obj.put("stage", stage);
            obj.put("spr", spr);
            // The key is written in lower case as "timelimit", even though the field is named
            // timeLimit.
            obj.put("timelimit", timeLimit);
            obj.put("vpn", NetUtils.checkVPN(NativeClient.getApplicationContext()));
            obj.put("sts", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

}
