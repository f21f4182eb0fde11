/*
 * Starts push the way an app does. The test sets the device maker to vivo, puts vivo credentials
 * in the manifest metadata, installs a listener, sets a push config and serves the service.
 * RongCoreClient.init then registers vivo and reports its token to the local push server. The test
 * waits for the listener's single event, then checks the server's report and that event against
 * each other. Passing the same token again adds no report; a new token adds a second one.
 */
package io.rong.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import io.rong.imlib.LocalServer;
import io.rong.imlib.PushServer;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.TestHost;
import io.rong.push.pushconfig.PushConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Push as an app starts it: on a vivo device, init registers vivo and its token reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    static final String APP_KEY = "push-app-key";

    /** Gives the app the vivo credentials of its manifest. */
    static void vivoManifest(Application app) {
        Bundle metaData = new Bundle();
        metaData.putString("com.vivo.push.app_id", "vivo-app");
        metaData.putString("com.vivo.push.api_key", "vivo-key");
        // Puts the vivo app id and key into the package's application metadata, where a manifest's
        // meta-data entries would be.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    @Test
    public void initRegistersTheDevicesChannelAndReportsItsTokenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "vivo");
        vivoManifest(app);
        List<Object[]> results = new CopyOnWriteArrayList<>();
        RongPushClient.setPushEventListener((reportType, code, finalType, finalToken) ->
                results.add(new Object[] {reportType, code, finalType, finalToken}));
        // Mi push, VIVO and FCM are enabled; on this vivo device, the reported pushType is
        // expected to be "VIVO|FCM".
        RongPushClient.setPushConfig(new PushConfig.Builder().enableMiPush("mi-id", "mi-key")
                .enablePushType(PushType.VIVO).enablePushType(PushType.GOOGLE_FCM)
                .setPushDomain(LocalServer.start().getAddress()).build());
        TestHost.serveRongService(app, APP_KEY);

        RongCoreClient.init(app, APP_KEY);

        // Exactly one listener event, the first token report.
        TestHost.await(() -> results.size() == 1);
        JSONObject report = PushServer.TOKEN_REPORTS.get(0);
        assertEquals("VIVO|FCM", report.getString("pushType"));
        assertEquals(APP_KEY, report.getString("appKey"));
        assertEquals("vivo", report.getString("os"));
        String token = report.getString("token");
        // The event's report type and final type are both VIVO, its code is 200, and its token
        // equals the one the server recorded.
        assertEquals(PushType.VIVO, results.get(0)[0]);
        assertEquals(200, results.get(0)[1]);
        assertEquals(PushType.VIVO, results.get(0)[2]);
        assertEquals(token, results.get(0)[3]);

        // The same token again is not reported; a new one is.
        PushManager.getInstance().onReceiveToken(app, PushType.VIVO, token, true);
        PushManager.getInstance().onReceiveToken(app, PushType.VIVO, "new-token", true);
        TestHost.await(() -> results.size() == 2);
        assertEquals(2, PushServer.TOKEN_REPORTS.size());
        assertEquals("new-token", PushServer.TOKEN_REPORTS.get(1).getString("token"));
    }
}
