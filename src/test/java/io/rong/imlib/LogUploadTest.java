/*
 * Checks that the log policy from navigation drives FwLog uploads. The first policy, level 3 and
 * interval 1, is applied after connect. Then a changed policy is served and the test waits for
 * level 4 and a 2000 ms loop interval to reach the upload config. Of two records written, the one
 * at level 3 must appear in the uploaded logs and the one at level 5 must not.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import io.rong.common.fwlog.FwLog;
import io.rong.rtslog.RtsConfigEnv;
import io.rong.rtslog.RtsLogUploadManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The FwLog file, uploaded on the log policy that navigation gives. */
@RunWith(RobolectricTestRunner.class)
public class LogUploadTest {
    private static final String APP_KEY = "log-app-key";

    @Test
    public void theLogIsUploadedOnThePolicyAndTheReplySetsTheNext() throws Exception {
        // Set before init and connect, so the first navigation reply carries level 3, interval 1
        // and times 3.
        LocalInfraRoutes.setNavigation(APP_KEY, "logPolicy", new JSONObject("{\"level\":3,\"itv\":1,\"times\":3}"));
        Application app = RuntimeEnvironment.getApplication();
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        assertEquals("erin", ConnectTest.connect(NativeObject.issueToken(APP_KEY, "erin")).userId);
        RtsConfigEnv config = RtsLogUploadManager.getInstance().getRtsConfig();
        // Waits until the upload config has taken level 3 from the first policy.
        TestHost.await(() -> config.getLogLevel() == 3);

        // Only the served policy changes; the test waits for level 4 to reach the config without
        // connecting again.
        LocalInfraRoutes.setNavigation(APP_KEY, "logPolicy", new JSONObject("{\"level\":4,\"itv\":2}"));
        FwLog.write(3, 0, "L-kept-S", "k", "v");
        // Written at level 5, which the test expects to be kept out of the upload.
        FwLog.write(5, 0, "L-below-policy-S", "k", "v");
        List<String> logs = LocalInfraRoutes.uploadedLogs(APP_KEY);
        TestHost.await(() -> String.join("", logs).contains("L-kept-S"));

        assertFalse(String.join("", logs).contains("L-below-policy-S"));
        TestHost.await(() -> config.getLogLevel() == 4);
        // itv 2 in the policy becomes 2000, so the loop interval is held in milliseconds.
        assertEquals(2000, config.getLoopInterval());
    }
}
