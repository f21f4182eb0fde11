/*
 * Runs connect twice: the first, before any init, must fail with RC_CLIENT_NOT_INIT; the second
 * follows enableSingleProcess, useLocalServer and init, with no RongService bound, and must report
 * the token's user id.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Connect before init is refused; enableSingleProcess(true) serves the engine with no service. */
@RunWith(RobolectricTestRunner.class)
public class SingleProcessTest {

    @Test
    public void refusesConnectBeforeInitThenConnectsInProcess() {
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CLIENT_NOT_INIT,
                ConnectTest.connect(NativeObject.issueToken("single", "dave")).error);

        // Switched on before init, which follows two lines later.
        RongCoreClient.getInstance().enableSingleProcess(true);
        TestHost.useLocalServer();
        RongCoreClient.init(RuntimeEnvironment.getApplication(), "single");
        assertEquals("dave", ConnectTest.connect(NativeObject.issueToken("single", "dave")).userId);
    }
}
