/*
 * Holds a failed-connection record with a code and a param/value pair in final fields, and turns
 * it into a three-key JSON object.
 */
package io.rong.imlib.stats.model;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectFailedStats extends AbstractBaseStatsModel {
    private final int code;
    private final String param;
    private final String value;

    public ConnectFailedStats(int code, String param, String value) {
        this.code = code;
        this.param = param;
        this.value = value;
    }

    @Override
    @NonNull
    protected JSONObject convertJSON() {
        // Starts from a new object instead of super.convertJSON(), which in the base class also
        // returns an empty object.
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
            obj.put("param", param);
            obj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
