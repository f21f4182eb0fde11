package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.RCIMProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The session, database and log settings of RongCoreClient. */
@RunWith(RobolectricTestRunner.class)
public class SessionSettingsTest {
    @Test
    public void settingsTakeEffectAndTheAppKeySwitches() {
        Messaging.start("amy");
        RongCoreClient client = RongCoreClient.getInstance();
        List<String> lines = new CopyOnWriteArrayList<>();
        RongCoreClient.setRCLogInfoListener(lines::add);
        client.setRLogLevel(2);
        RLog.i("T", "hidden");
        RLog.w("T", "shown");
        assertEquals("[T: shown]", lines.toString());
        RongCoreClient.setRCLogInfoListener(null);
        client.setRLogLevel(5);

        assertTrue(client.getDeltaTime() >= 0);
        assertFalse(client.setProxy(new RCIMProxy("proxy.local", 0, null, null)));
        assertNull(client.getCurrentProxy());
        assertTrue(client.setProxy(new RCIMProxy("proxy.local", 8080, "u", "p")));
        assertEquals(8080, client.getCurrentProxy().getPort());

        new Messaging.Peer("bob").send(ConversationType.PRIVATE, "amy", new Messaging.Text("hi"));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, client.removeDatabase("amy"));
        assertEquals(CoreErrorCode.SUCCESS, client.removeDatabase("bob"));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, client.removeDatabase("bob"));

        client.switchAppKey("other-app-key");
        String oldToken = NativeObject.issueToken(Messaging.APP_KEY, "amy");
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONN_ID_REJECT, ConnectTest.connect(oldToken).error);
        assertEquals("amy", ConnectTest.connect(NativeObject.issueToken("other-app-key", "amy")).userId);
        Messaging.stop();
    }
}
