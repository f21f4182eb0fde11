/*
 * Builds a device description for the statistics code. getMetrics gathers the OS, model, screen
 * size, carrier, locale and app version into a JSON object and returns it URL-encoded. The app
 * version is the value passed to setAppVer when that value is non-empty. Otherwise it is the
 * package's version name, with the default used when the name is null or the lookup fails.
 */
package io.rong.imlib.statistics;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import io.rong.common.rlog.RLog;
import io.rong.imlib.common.DeviceUtils;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/** The device description sent with the daily init event. */
public class DeviceInfo {
    /** The app version that the app set, sent instead of its package's version name. */
    private static volatile String appVer;

    private DeviceInfo() {}

    /**
     * Takes effect for every later call to getMetrics. Passing null or "" returns to the package
     * version lookup.
     */
    public static void setAppVer(String appVer) {
        DeviceInfo.appVer = appVer;
    }

    /** URL-encoded JSON of the OS, model, resolution, carrier, locale and app version. */
    static String getMetrics(Context context) {
        JSONObject json = new JSONObject();
        try {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Width comes first in "resolution", so a screen 1080 pixels wide and 2400 high gives
            // "1080x2400".
            json.put("os", "Android")
                    .put("osVersion", Build.VERSION.RELEASE)
                    .put("model", DeviceUtils.getDeviceBandModelVersion())
                    .put("resolution", metrics.widthPixels + "x" + metrics.heightPixels)
                    .put("carrier", DeviceUtils.getTelephonyNetworkOperator(context))
                    .put("locale", Locale.getDefault().toString())
                    .put("appVersion", appVersion(context));
            // Any failure, whether in building the JSON, a lookup or the encoding, is logged and
            // returns "" instead of a partial string.
            return URLEncoder.encode(json.toString(), "UTF-8");
        } catch (Exception e) {
            RLog.e(Statistics.TAG, "getMetrics", e);
            return "";
        }
    }

    private static String appVersion(Context context) {
        // An empty set value counts as unset.
        if (appVer != null && !appVer.isEmpty()) {
            return appVer;
        }
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be null. Both that case and a failed lookup fall back to the default
            // version.
            return name == null ? Statistics.DEFAULT_APP_VERSION : name;
        } catch (Exception e) {
            return Statistics.DEFAULT_APP_VERSION;
        }
    }
}
