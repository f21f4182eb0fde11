/*
 * Base for stats records that become JSON. Subclasses override convertJSON, and toJson or
 * toJsonString rebuild the object on each call.
 */
package io.rong.imlib.stats.model;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public abstract class AbstractBaseStatsModel {

    @NonNull
    protected JSONObject convertJSON() {
        JSONObject obj = new JSONObject();
        return obj;
    }

    @NonNull
    public String toJsonString() {
        JSONObject obj = convertJSON();
        // If an override returns null, the caller gets "{}" rather than a NullPointerException.
        if (obj == null) return "{}";
        return obj.toString();
    }

    @NonNull
    public JSONObject toJson() {
        return convertJSON();
    }

}
