/*
 * Covers statistics from two sides. The first test goes through init and connect with an app
 * version set, then waits for the local route to record a statistics post. It checks that the
 * post's deviceInfo JSON names Android and that version. The second test drives StatisticsStore
 * and StatisticsProcessor directly: two connection strings are stored and uploaded to the local
 * server. Only the line the server refuses is expected to stay in the store.
 */
package io.rong.imlib.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.LocalInfraRoutes;
import io.rong.imlib.LocalServer;
import io.rong.imlib.NativeObject;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Statistics, started after navigation, posting to the address that navigation gave. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private static final String APP_KEY = "stats-app-key";

    @Test
    public void connectStartsStatisticsWhichPostsTheDeviceInfo() {
        Application app = RuntimeEnvironment.getApplication();
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        // Set before connect, so the deviceInfo posted after navigation already carries "7.1".
        RongCoreClient.getInstance().setAppVer("7.1");
        String[] userId = new String[1];
        RongCoreClient.connect(NativeObject.issueToken(APP_KEY, "dora"), new IRongCoreCallback.ConnectCallback() {
            @Override
            public void onSuccess(String id) {
                userId[0] = id;
            }

            @Override
            public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {
                // On refusal the code's name is stored, so the await still ends and the assertion
                // below shows the code.
                userId[0] = errorCode.toString();
            }

            @Override
            public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus code) {}
        });
        TestHost.await(() -> userId[0] != null);
        assertEquals("dora", userId[0]);

        // The list is fetched once and then polled, so the route must append to this same list.
        List<Map<String, String>> posts = LocalInfraRoutes.statisticsPosts(APP_KEY);
        TestHost.await(() -> !posts.isEmpty());
        assertTrue(posts.get(0).get("deviceInfo").contains("\"os\":\"Android\""));
        assertTrue(posts.get(0).get("deviceInfo").contains("\"appVersion\":\"7.1\""));
        assertTrue(Statistics.sharedInstance().isInitialized());
    }

    @Test
    public void anEventStaysStoredUntilTheServerAnswers2xx() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StatisticsStore store = new StatisticsStore(app);
        // refused carries no deviceId or appKey; accepted carries both and is the one expected to
        // get a 2xx.
        String refused = "timestamp=1";
        String accepted = "deviceId=d1&appKey=store-app-key&timestamp=2";
        store.addConnection(accepted);
        store.addConnection(refused);

        new StatisticsProcessor(LocalServer.start().getAddress() + "/active.json", store, "d1").upload();

        // After upload, only the refused line is left stored.
        assertArrayEquals(new String[] {refused}, store.getConnections());
        // The accepted post is found under the appKey parsed from its own line, with its deviceId.
        assertEquals("d1", LocalInfraRoutes.statisticsPosts("store-app-key").get(0).get("deviceId"));
    }
}
