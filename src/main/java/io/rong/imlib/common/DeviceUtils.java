package io.rong.imlib.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;

import java.util.Locale;
import java.util.UUID;

/** Facts about the device: its id for this library, maker and model, network. */
public class DeviceUtils {

    private static final String TAG = "DeviceUtils";
    private static final String SP_NAME = "rc_device";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static volatile String deviceId;

    private DeviceUtils() {}

    /**
     * The device id of this library: a random id made once and kept in SharedPreferences, so it
     * stays the same across calls and restarts.
     */
    public static String getDeviceId(Context context) {
        String id = deviceId;
        if (id != null) {
            return id;
        }
        synchronized (DeviceUtils.class) {
            if (deviceId == null) {
                SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
                String stored = sp.getString(KEY_DEVICE_ID, null);
                if (TextUtils.isEmpty(stored)) {
                    stored = UUID.randomUUID().toString().replace("-", "");
                    sp.edit().putString(KEY_DEVICE_ID, stored).commit();
                }
                deviceId = stored;
            }
            return deviceId;
        }
    }

    /** The maker of the device, "" when unknown; never null. */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
    }

    /** Brand, model and OS release joined by "_". */
    public static String getDeviceBandModelVersion() {
        return Build.BRAND + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE;
    }

    /** "wifi", "mobile", another lower-case type name, "none" offline, or "unknown". */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return info.getTypeName() == null ? "unknown" : info.getTypeName().toLowerCase(Locale.ROOT);
        } catch (RuntimeException e) {
            RLog.e(TAG, "getNetworkType", e);
            return "unknown";
        }
    }

    /** The MCC+MNC of the current mobile network, "" when there is none. */
    public static String getTelephonyNetworkOperator(Context context) {
        try {
            TelephonyManager tm =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = tm == null ? null : tm.getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (RuntimeException e) {
            RLog.e(TAG, "getTelephonyNetworkOperator", e);
            return "";
        }
    }

    /** True from Android 5.0 (API 21) on. */
    public static boolean isBuildVersionFromAndroidL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
