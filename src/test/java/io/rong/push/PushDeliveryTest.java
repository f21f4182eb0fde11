/*
 * One local server acts as both the push domain and the statistics server. Init reports the RONG
 * token once. The test then stores 60 earlier arrivals and delivers one live VIVO arrival, which
 * the server records at once with its pushId, sender, target and channel while all 60 stay stored.
 * After connect, the server holds 61 entries and the stored list is empty. The entry at index 60
 * has a pId beginning with "stored-", so the 60 stored arrivals add one recorded entry.
 */
package io.rong.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.LocalServer;
import io.rong.imlib.NativeObject;
import io.rong.imlib.PushServer;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.TestHost;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.statistics.Statistics;
import io.rong.imlib.statistics.delivery.PushDeliveryBean;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Arrivals: each is reported at once; those stored from before go out in batches on connect. */
@RunWith(RobolectricTestRunner.class)
public class PushDeliveryTest {
    private static final String APP_KEY = "delivery-app-key";

    @Test
    public void arrivalsReachTheServerAndStoredOnesGoOnConnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String server = LocalServer.start().getAddress();
        RongPushClient.setPushConfig(new PushConfig.Builder().setPushDomain(server).build());
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY, new InitOption.Builder().setStatisticServer(server).build());
        // The first token report must be in before arrivals are stored; it comes from the RONG
        // channel.
        TestHost.await(() -> PushServer.TOKEN_REPORTS.size() == 1);
        assertEquals("RONG", PushServer.TOKEN_REPORTS.get(0).getString("pushType"));
        Statistics.getArrivedList(app);
        for (int i = 0; i < 60; i++) {
            PushDeliveryBean stored = new PushDeliveryBean();
            stored.setAppKey(APP_KEY);
            // Each stored arrival names the local server as its token server.
            stored.setTokenServer(server);
            stored.setPid("stored-" + i);
            Statistics.saveArrived(app, stored);
        }

        PushNotificationMessage message = new PushNotificationMessage();
        message.setPushId("p1");
        message.setSenderId("bob");
        message.setTargetId("group-1");
        PushManager.getInstance().onNotificationMessageArrived(app, PushType.VIVO, message);

        TestHost.await(() -> PushServer.ARRIVALS.size() == 1);
        JSONObject arrival = PushServer.ARRIVALS.get(0);
        assertEquals("p1", arrival.getString("pId"));
        assertEquals("bob", arrival.getString("fromId"));
        assertEquals("group-1", arrival.getString("targetId"));
        assertEquals("VIVO", arrival.getString("pushType"));
        // The live arrival leaves the stored list untouched: still 60.
        TestHost.await(() -> Statistics.getArrivedList(app).size() == 60);

        // The callbacks do nothing; the test waits on what the server received instead.
        RongCoreClient.connect(NativeObject.issueToken(APP_KEY, "alice"), new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {}

            @Override
            public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {}

            @Override
            public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus code) {}
        });
        // 1 live + 1 stored-batch entry = 61, and the check requires the local list to be emptied
        // at the same time.
        TestHost.await(() -> PushServer.ARRIVALS.size() == 61 && Statistics.getArrivedList(app).isEmpty());
        assertTrue(PushServer.ARRIVALS.get(60).getString("pId").startsWith("stored-"));
    }
}
