package io.rong.imlib;

import org.json.JSONException;
import org.json.JSONObject;

/** Settings the app may change at run time; they travel to the service as JSON. */
public class RCConfiguration {
    private static volatile RCConfiguration instance = new RCConfiguration();
    private final int sightCompressWidth = 544;
    private final int sightCompressHeight = 960;

    public static RCConfiguration getInstance() {
        return instance;
    }

    /** Makes the configuration the one in use; the service gets it at its next bind. */
    static void update(RCConfiguration configuration) {
        if (configuration != null) {
            instance = configuration;
        }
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
