/*
 * Three groups of push rules. PushConfigCenter picks channels from the device maker, the enabled
 * types and a cached done configuration, which is kept until the config changes or an FCM choice
 * passes two hours. Registration failures are found by scanning Robolectric's log for a tag. Token
 * reports that the server refuses reach both the request callback and the push event listener, and
 * no token report is recorded.
 */
package io.rong.push;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;

import io.rong.imlib.LocalServer;
import io.rong.imlib.PushServer;
import io.rong.imlib.TestHost;
import io.rong.push.common.PushCacheHelper;
import io.rong.push.pushconfig.PushConfig;
import io.rong.push.pushconfig.PushConfigCenter;
import io.rong.push.pushconfig.PushRequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Channel choice, registration errors and the token server's answers. */
@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private static final String APP_KEY = "rules-app-key";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Enables each given type and sets the app key on the built config.
     */
    private static PushConfig config(String domain, PushType... types) {
        PushConfig.Builder builder = new PushConfig.Builder().setPushDomain(domain);
        for (PushType type : types) {
            builder.enablePushType(type);
        }
        PushConfig config = builder.build();
        config.setAppKey(APP_KEY);
        return config;
    }

    /**
     * Rewrites the static Build.MANUFACTURER; the tests change it between calls and expect a
     * different channel choice.
     */
    private static void device(String manufacturer) {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    @Test
    public void channelsFollowTheDeviceTheConfigAndTheCache() {
        PushConfigCenter center = new PushConfigCenter();
        PushConfig config = config("http://push", PushType.XIAOMI, PushType.VIVO, PushType.GOOGLE_FCM);
        device("Xiaomi");
        // On a Xiaomi device, XIAOMI is picked, then FCM; VIVO is enabled but left out.
        assertEquals(asList(PushType.XIAOMI, PushType.GOOGLE_FCM), center.getPreferPushType(app, config));
        device("samsung");
        // No enabled vendor matches samsung, so FCM is picked first, with RONG after it.
        assertEquals(asList(PushType.GOOGLE_FCM, PushType.RONG), center.getPreferPushType(app, config));
        // Nothing enabled: only RONG.
        assertEquals(asList(PushType.RONG), center.getPreferPushType(app, config("http://push")));

        // A done configuration is kept while the config is the same ...
        center.getPreferPushType(app, config);
        PushCacheHelper.getInstance().saveConfigDone(app, PushType.XIAOMI);
        // The device is still samsung, yet the cached XIAOMI choice comes back while the config is
        // unchanged.
        assertEquals(asList(PushType.XIAOMI, PushType.GOOGLE_FCM), center.getPreferPushType(app, config));
        // ... and chosen again when the config changes,
        assertEquals(asList(PushType.GOOGLE_FCM, PushType.RONG),
                center.getPreferPushType(app, config("http://other", PushType.XIAOMI, PushType.GOOGLE_FCM)));
        // or when an FCM choice is two hours old.
        center.getPreferPushType(app, config);
        PushCacheHelper.getInstance().saveConfigDone(app, PushType.GOOGLE_FCM);
        assertEquals(asList(PushType.GOOGLE_FCM), center.getPreferPushType(app, config));
        // 2 * 3600 * 1000 = 7,200,000 ms, plus 1 ms, puts the FCM choice just past two hours old.
        app.getSharedPreferences("RongPushCache", 0).edit()
                .putLong("configDoneTime", System.currentTimeMillis() - 2 * 3600 * 1000L - 1).commit();
        assertEquals(asList(PushType.GOOGLE_FCM, PushType.RONG), center.getPreferPushType(app, config));
    }

    @Test
    public void channelsThatCannotRegisterReportTheirError() throws Exception {
        // A vivo device, but this test gives the manifest no vivo credentials, so VIVO
        // registration fails; GCM fails its Play services check with code 1.
        device("vivo");
        PushManager.getInstance().init(app, APP_KEY, config(LocalServer.start().getAddress(), PushType.VIVO, PushType.GOOGLE_GCM));

        TestHost.await(() -> registerErrors().size() == 2);
        List<String> errors = registerErrors();
        // No vivo credentials in the manifest; no Google Play services on the device.
        assertTrue(errors.get(0), errors.get(0).contains("\"pushType\":\"VIVO\",\"action\":\"push_initialize\""));
        assertTrue(errors.get(1), errors.get(1).contains("\"pushType\":\"GCM\",\"action\":\"checkPlayServices\",\"code\":1"));
    }

    /**
     * Builds a fresh list from every log line on each call, so the await above sees new errors as
     * they are logged.
     */
    private static List<String> registerErrors() {
        List<String> errors = new CopyOnWriteArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("L-push_config_register-R")) {
                errors.add(item.msg);
            }
        }
        return errors;
    }

    @Test
    public void theServersRefusalsReachTheListenerWithTheirCodes() throws Exception {
        String server = LocalServer.start().getAddress();
        List<Object> heard = new CopyOnWriteArrayList<>();
        // Only the code is kept, to compare against the codes below.
        RongPushClient.setPushEventListener((reportType, code, finalType, finalToken) -> heard.add(code));
        List<PushErrorCode> failures = new CopyOnWriteArrayList<>();
        PushRequestManager.ISetPushTokenResultCallback callback = new PushRequestManager.ISetPushTokenResultCallback() {
            @Override
            public void onSuccess(PushType pushType, String pushToken) {}

            @Override
            public void onError(PushErrorCode errorCode, String errorStr) {
                failures.add(errorCode);
            }

            @Override
            public void onFail(PushType pushType, PushErrorCode errorCode) {
                failures.add(errorCode);
            }
        };
        PushCacheHelper.getInstance().saveRegisterType(app, "VIVO");
        // The server refuses apps in this set. The key is removed right after the first report so
        // the second report is unaffected.
        PushServer.APPS_WITHOUT_PUSH.add(APP_KEY);
        new PushRequestManager(app, config(server, PushType.VIVO)).reportToken("t1", "VIVO", callback, 1);
        PushServer.APPS_WITHOUT_PUSH.remove(APP_KEY);

        // A saved token server path of /nowhere makes the second report end in CONNECT_EXCEPTION.
        PushCacheHelper.getInstance().saveTokenServer(app, APP_KEY, server + "/nowhere");
        new PushRequestManager(app, config(server, PushType.VIVO)).reportToken("t1", "VIVO", callback, 1);

        // One failure per report, in order.
        assertEquals(asList(PushErrorCode.NOT_REGISTER_IN_ADMIN, PushErrorCode.CONNECT_EXCEPTION), failures);
        // The listener hears 10000 for the admin refusal and the CONNECT_EXCEPTION code for the
        // failed connection.
        assertEquals(asList(10000, PushErrorCode.CONNECT_EXCEPTION.getCode()), heard);
        assertTrue(PushServer.TOKEN_REPORTS.isEmpty());
    }
}
