/*
 * Base stats record whose shared fields are written to a JSONObject; subclasses extend it by
 * overriding convertJSON, and callers get the text through toJsonString.
 */
package io.rong.imlib.stats.model;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseStatsModel {
    public List<String> cr = Collections.emptyList(); // 容许重试的域名列表
    public String net; // 用户使用的网络类型：wifi，4g, 3g 等
    public long dur; // 请求耗时(ms)
    public int cod; // 网络请求的结果：http code)
    public int fg; // 是否使用了探测IP： 0 未使用，1使用了
    public String bid = ""; // beaconId,上一个 url 的 id

    protected JSONObject convertJSON() {
        JSONObject json = new JSONObject();
        try {
            // A null cr puts null, which org.json treats as removing the key, so the output then
            // has no cr entry.
            json.put("cr", cr != null ? new JSONArray(cr) : null);
            json.put("net", net);
            json.put("dur", dur);
            json.put("cod", cod);
            json.put("fg", fg);
            json.put("bid", bid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonString() {
        JSONObject json = convertJSON();
        // Falls back to {} if an override returns null.
        return json != null ? json.toString() : "{}";
    }
}
