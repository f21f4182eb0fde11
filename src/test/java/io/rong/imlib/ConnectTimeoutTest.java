package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A connect with a time limit fails when no service answers in time. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTimeoutTest {

    @Test
    public void failsWhenTheTimeLimitPasses() {
        TestHost.useLocalServer();
        RongCoreClient.init(RuntimeEnvironment.getApplication(), "unserved");
        ConnectTest.Result result = new ConnectTest.Result();
        RongCoreClient.connect(NativeObject.issueToken("unserved", "erin"), 2, result);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, result.error);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestHost.await(result::answered);
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONNECT_TIMEOUT, result.error);
    }

    @Test
    public void aDisconnectEndsTheTimeLimitOfTheConnectItStops() {
        TestHost.useLocalServer();
        RongCoreClient.init(RuntimeEnvironment.getApplication(), "unserved");
        String token = NativeObject.issueToken("unserved", "fred");
        ConnectTest.Result first = new ConnectTest.Result();
        RongCoreClient.connect(token, 2, first);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RongCoreClient.getInstance().disconnect();
        ConnectTest.Result second = new ConnectTest.Result();
        RongCoreClient.connect(token, 3, second);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(first.error);
        assertEquals(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTING,
                RongCoreClient.getInstance().getCurrentConnectionStatus());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestHost.await(second::answered);
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONNECT_TIMEOUT, second.error);
    }
}
