/*
 * Checks that connecting fetches navigation from the local server, caches the user and the feature
 * flags, and reports failures to NavigationClient observers. setUp sets two flags for the key
 * before init, so the first connect's navigation returns them. It also adds an observer that
 * collects every error code into naviErrors for the tests to assert on.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.navigation.NavigationClient;
import io.rong.imlib.navigation.NavigationObserver;
import io.rong.imlib.navigation.NetDetection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Navigation on connect, from the local server that setServerInfo names. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    private static final String APP_KEY = "navi-app-key";
    private final List<Integer> naviErrors = new CopyOnWriteArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Only kvStorage and chatroomMsg are set; the join-multiple-chatrooms flag is left unset,
        // which is why the first test expects it to be false.
        LocalInfraRoutes.setNavigation(APP_KEY, "kvStorage", 1);
        LocalInfraRoutes.setNavigation(APP_KEY, "chatroomMsg", 1);
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        NavigationClient.getInstance().addObserver(new NavigationObserver() {
            @Override
            public void onSuccess(String domain) {}

            @Override
            public void onSuccess(String domain, String host) {}

            @Override
            public void onUpdate(String domain) {}

            @Override
            public void onError(String domain, int errorCode) {
                // Only errors are recorded; the success and update callbacks are ignored.
                naviErrors.add(errorCode);
            }
        });
    }

    @Test
    public void connectFetchesAndCachesTheNavigationFlags() {
        assertEquals("alice", ConnectTest.connect(NativeObject.issueToken(APP_KEY, "alice")).userId);

        assertEquals("alice", NavigationCacheHelper.getUserId(app));
        assertTrue(NavigationCacheHelper.isKvStorageEnabled(app));
        assertTrue(NavigationClient.getInstance().isChatroomHistoryEnabled(app));
        assertFalse(NavigationCacheHelper.isJoinMChatroomEnabled(app));
        assertTrue(naviErrors.isEmpty());

        // The one-element slot is filled with the probed URL, or with "error", by whichever
        // callback runs; the poll below waits for either.
        String[] probed = new String[1];
        NetDetection.detectNavi(app, true, new NetDetection.DetectionCallback() {
            @Override
            public void onSuccess(String url, String ip, String networkType) {
                probed[0] = url;
            }

            @Override
            public void onError() {
                probed[0] = "error";
            }
        });
        TestHost.await(() -> probed[0] != null);
        // Against the local server, the probe reports the loopback address.
        assertEquals("127.0.0.1", probed[0]);
    }

    @Test
    public void navigationRefusesATokenTheServerDidNotIssue() {
        // The connect result is not checked; the test asserts only the navigation side effects.
        ConnectTest.connect("never-issued");

        // Exactly one navigation error, 401, is reported, and no user is cached, so the cached id
        // stays empty.
        assertEquals(List.of(401), naviErrors);
        assertEquals("", NavigationCacheHelper.getUserId(app));
    }
}
