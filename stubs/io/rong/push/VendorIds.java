// Stand-in helper shared by the vendor push SDK stand-ins (Firebase, Google services, Xiaomi, Meizu, vivo).
package io.rong.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.SignatureUtils;

/** What the vendor stand-ins compute their tokens and ids from. */
public final class VendorIds {
    private VendorIds() {}

    /** A token that depends only on the vendor, its ids, the app and the device. */
    public static String token(Context context, String vendor, String... ids) {
        return SignatureUtils.hexSHA1(vendor + "|" + String.join("|", ids) + "|" + context.getPackageName()
                + "|" + DeviceUtils.getDeviceId(context));
    }

    /** A meta-data value of the app's manifest, or null. */
    public static String metaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            Object value = data == null ? null : data.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A string resource of the app, or null when it has none of that name. */
    public static String resource(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }
}
