package io.rong.imlib.statistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import io.rong.imlib.common.DeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/** The device facts sent with the init event. */
class DeviceInfo {
    private DeviceInfo() {}

    /** URL-encoded JSON of OS, version, model, resolution, carrier, locale and app version. */
    static String getMetrics(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("os", "Android").put("osVersion", Build.VERSION.RELEASE)
                    .put("device", Build.MANUFACTURER + "_" + Build.MODEL)
                    .put("resolution", context.getResources().getDisplayMetrics().widthPixels + "x"
                            + context.getResources().getDisplayMetrics().heightPixels)
                    .put("carrier", DeviceUtils.getTelephonyNetworkOperator(context))
                    .put("locale", Locale.getDefault().toString())
                    .put("appVersion", appVersion(context));
            return URLEncoder.encode(json.toString(), "UTF-8");
        } catch (JSONException | UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String appVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? Statistics.DEFAULT_APP_VERSION : name;
        } catch (PackageManager.NameNotFoundException e) {
            return Statistics.DEFAULT_APP_VERSION;
        }
    }
}
