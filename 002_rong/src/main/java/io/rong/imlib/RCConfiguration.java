package io.rong.imlib;

import org.json.JSONException;
import org.json.JSONObject;

/** Settings the app may change at run time; they travel to the service as JSON. */
public class RCConfiguration {
    private static final RCConfiguration INSTANCE = new RCConfiguration();
    private final int sightCompressWidth = 544;
    private final int sightCompressHeight = 960;

    public static RCConfiguration getInstance() {
        return INSTANCE;
    }

    public int getSightCompressWidth() {
        return sightCompressWidth;
    }

    public int getSightCompressHeight() {
        return sightCompressHeight;
    }

    public String toJsonString() {
        try {
            return new JSONObject()
                    .put("sightCompressWidth", sightCompressWidth)
                    .put("sightCompressHeight", sightCompressHeight)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
