// Stand-in for the vivo push SDK (outside code): only the members that VivoPush calls.
package com.vivo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vivo.push.util.VivoPushException;

import io.rong.imlib.common.DeviceUtils;
import io.rong.push.VendorIds;

/**
 * The vivo push client: credentials from the manifest meta-data com.vivo.push.app_id and
 * com.vivo.push.api_key; turning push on works on vivo devices only and yields a registration id.
 */
public class PushClient {
    private static final int NOT_INITIALIZED = 1002;
    private static final int NOT_SUPPORTED = 101;
    private static PushClient instance;
    private final Context context;
    private String appId;
    private String apiKey;

    private PushClient(Context context) {
        this.context = context;
    }

    /** The one client of this process. */
    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient(context.getApplicationContext());
        }
        return instance;
    }

    public void initialize() throws VivoPushException {
        appId = VendorIds.metaData(context, "com.vivo.push.app_id");
        apiKey = VendorIds.metaData(context, "com.vivo.push.api_key");
        if (appId == null || apiKey == null) {
            throw new VivoPushException(NOT_INITIALIZED, "com.vivo.push.app_id or api_key missing in the manifest");
        }
    }

    /** Answers later on the main thread. */
    public void turnOnPush(final IPushActionListener listener) {
        final int state;
        if (appId == null) {
            state = NOT_INITIALIZED;
        } else if (!DeviceUtils.getDeviceManufacturer().toLowerCase().contains("vivo")) {
            state = NOT_SUPPORTED;
        } else {
            state = 0;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state);
            }
        });
    }

    /** The registration id of this app on this device, once push is on. */
    public String getRegId() {
        return appId == null ? null : VendorIds.token(context, "vivo", appId, apiKey);
    }
}
