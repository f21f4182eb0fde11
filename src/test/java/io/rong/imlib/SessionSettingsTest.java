/*
 * Covers RongCoreClient's session settings against the local service: log level and listener,
 * proxy, database removal, app key switch, reconnect kick, ping statistics, foreground activity
 * tracking, navigation-supplied addresses, and duplicate checking of received messages. Most tests
 * start through Messaging and end with Messaging.stop, so each leaves the client signed out. The
 * proxy test runs a small HTTP proxy on loopback built from plain sockets: one thread accepts
 * connections, and two threads per connection copy the bytes.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.listener.OnReceiveMessageWrapperListener;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.ReceivedProfile;
import io.rong.imlib.model.RCIMProxy;
import io.rong.imlib.navigation.NavigationCacheHelper;
import io.rong.imlib.stats.StatsDataManager;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The session, database and log settings of RongCoreClient. */
@RunWith(RobolectricTestRunner.class)
public class SessionSettingsTest {
    @Test
    public void settingsTakeEffectAndTheAppKeySwitches() throws Exception {
        // The other key's navigation is set before anything connects, so the connect after the
        // switch returns these addresses.
        LocalInfraRoutes.setNavigation("other-app-key", "aiAddr", "http://ai-2.local");
        LocalInfraRoutes.setNavigation("other-app-key", "media", new JSONArray().put(new JSONObject()
                .put("type", "MINIO").put("host", "http://minio-2.local").put("order", "0")));
        Messaging.start("amy");
        RongCoreClient client = RongCoreClient.getInstance();
        List<String> lines = new CopyOnWriteArrayList<>();
        RongCoreClient.setRCLogInfoListener(lines::add);
        // At level 2 an info line is dropped and a warning passes, as asserted below; only lines
        // that start with the tag "T: " are compared.
        client.setRLogLevel(2);
        RLog.i("T", "hidden");
        RLog.w("T", "shown");
        assertEquals("[T: shown]", lines.stream().filter(line -> line.startsWith("T: ")).collect(Collectors.toList()).toString());
        // The listener and the level are restored so that later logging is unaffected.
        RongCoreClient.setRCLogInfoListener(null);
        client.setRLogLevel(5);

        assertTrue(client.getDeltaTime() >= 0);
        // A proxy with port 0 is refused and leaves no current proxy, while one with a port is
        // accepted.
        assertFalse(client.setProxy(new RCIMProxy("proxy.local", 0, null, null)));
        assertNull(client.getCurrentProxy());
        assertTrue(client.setProxy(new RCIMProxy("proxy.local", 8080, "u", "p")));
        assertEquals(8080, client.getCurrentProxy().getPort());
        // Cleared so that later connections go direct.
        client.setProxy(null);

        new Messaging.Peer("bob").send(ConversationType.PRIVATE, "amy", new Messaging.Text("hi"));
        // As asserted, removing the signed-in user's database is refused, removing another user's
        // succeeds once, and repeating it is refused.
        assertEquals(CoreErrorCode.PARAMETER_ERROR, client.removeDatabase("amy"));
        assertEquals(CoreErrorCode.SUCCESS, client.removeDatabase("bob"));
        assertEquals(CoreErrorCode.PARAMETER_ERROR, client.removeDatabase("bob"));

        client.switchAppKey("other-app-key");
        String oldToken = NativeObject.issueToken(Messaging.APP_KEY, "amy");
        // After the switch, a token issued for the old key is rejected and one for the new key
        // connects.
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONN_ID_REJECT, ConnectTest.connect(oldToken).error);
        assertEquals("amy", ConnectTest.connect(NativeObject.issueToken("other-app-key", "amy")).userId);
        assertEquals("http://ai-2.local", client.getAIAddress());
        assertEquals("http://minio-2.local", client.getMinioOSSAddr());
        // Statistics are posted under the new key once the client is connected.
        TestHost.await(() -> !LocalInfraRoutes.statisticsPosts("other-app-key").isEmpty());
        Messaging.stop();
    }

    @Test
    public void httpRequestsGoThroughTheProxySetAndDirectOnceItIsCleared() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<>();
        ServerSocket proxy = proxy(requests);
        // Set before start, so the first navigation request goes through the proxy.
        RongCoreClient.getInstance().setProxy(
                new RCIMProxy(proxy.getInetAddress().getHostAddress(), proxy.getLocalPort(), "u", "p"));
        Messaging.start("ivy");
        assertEquals("ivy", NavigationCacheHelper.getUserId(RuntimeEnvironment.getApplication()));
        RongCoreClient.getInstance().setProxy(null);
        Messaging.stop();
        Messaging.connect("ivy");
        // The proxy saw exactly one navi.json request, so the reconnect after clearing did not use
        // it; the request list serves as the failure message.
        assertEquals(requests.toString(), 1, requests.stream().filter(line -> line.contains("/navi.json")).count());
        Messaging.stop();
        proxy.close();
    }

    /** An HTTP proxy on this machine: it notes the first request line of each connection and passes the bytes on. */
    private static ServerSocket proxy(List<String> requests) throws IOException {
        // Port 0 picks a free port, and binding to loopback keeps the proxy local.
        ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                while (true) {
                    // The loop ends only when accept throws, which closing the server socket
                    // causes.
                    Socket client = proxy.accept();
                    InputStream in = client.getInputStream();
                    StringBuilder line = new StringBuilder();
                    for (int c; (c = in.read()) != '\n' && c >= 0; ) {
                        if (c != '\r') {
                            line.append((char) c);
                        }
                    }
                    requests.add(line.toString());
                    // The second word is the absolute URI that a client sends to a proxy; its host
                    // and port are where the connection goes.
                    URI target = URI.create(line.toString().split(" ")[1]);
                    Socket server = new Socket(target.getHost(), target.getPort());
                    // The request line was already consumed from the stream, so it is written to
                    // the server first and the rest follows through pipe.
                    server.getOutputStream().write((line + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    pipe(in, server);
                    pipe(server.getInputStream(), client);
                }
            } catch (IOException e) {
                // The proxy is closed.
            }
        }).start();
        return proxy;
    }

    private static void pipe(InputStream in, Socket to) {
        new Thread(() -> {
            try (Socket socket = to) {
                // Copies until the end of the stream; closing the target socket then ends that
                // direction.
                in.transferTo(socket.getOutputStream());
            } catch (IOException e) {
                // One side closed.
            }
        }).start();
    }

    @Test
    public void withReconnectKickOffASecondDeviceDoesNotKickTheFirst() {
        // The first device is a separate engine, connected as cid before the client is
        // initialized.
        NativeObject first = SecondEngine.engine(Messaging.APP_KEY, "cid");
        TestHost.serveRongService(RuntimeEnvironment.getApplication(), Messaging.APP_KEY);
        RongCoreClient.init(RuntimeEnvironment.getApplication(), Messaging.APP_KEY);
        // With kick disabled, a second login as cid fails with RC_CONN_OTHER_DEVICE_LOGIN and the
        // first device stays signed in; once kick is enabled, the second login connects.
        RongCoreClient.getInstance().setReconnectKickEnable(false);
        String token = NativeObject.issueToken(Messaging.APP_KEY, "cid");
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONN_OTHER_DEVICE_LOGIN, ConnectTest.connect(token).error);
        assertEquals("cid", first.GetCurrentUserId());
        RongCoreClient.getInstance().setReconnectKickEnable(true);
        assertEquals("cid", ConnectTest.connect(token).userId);
        Messaging.stop();
    }

    @Test
    public void aPingIsAnsweredAndCounted() {
        Messaging.start("dan");
        RongCoreClient.getInstance().sendPing();
        TestHost.await(() -> {
            // start is called on each poll until a logged line contains the ping statistics tag.
            StatsDataManager.getInstance().start();
            return ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("L-stats_ping-S"));
        });
        Messaging.stop();
    }

    @Test
    public void theResumedActivityIsTheTopOne() {
        Messaging.start("eve");
        // setup takes the activity through to resumed, so it becomes the top one; pausing it
        // clears it.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(controller.get(), RongCoreClient.getInstance().getTopForegroundActivity());
        controller.pause();
        assertNull(RongCoreClient.getInstance().getTopForegroundActivity());
        Messaging.stop();
    }

    @Test
    public void navigationNamesTheAiAndMinioServersAndTheConfigurationIsReplaced() throws Exception {
        LocalInfraRoutes.setNavigation(Messaging.APP_KEY, "aiAddr", "http://ai.local");
        LocalInfraRoutes.setNavigation(Messaging.APP_KEY, "media", new JSONArray().put(new JSONObject()
                .put("type", "MINIO").put("host", "http://minio.local").put("order", "0")));
        Messaging.start("fay");
        RongCoreClient client = RongCoreClient.getInstance();
        assertEquals("http://ai.local", client.getAIAddress());
        assertEquals("http://minio.local", client.getMinioOSSAddr());
        RCConfiguration configuration = new RCConfiguration();
        client.updateRcConfiguration(configuration);
        // The configuration object passed in is kept and returned as it is.
        assertSame(configuration, client.getRCConfiguration());
        Messaging.stop();
    }

    @Test
    public void aReceivedMessageAlreadyStoredIsDroppedWhenDuplicatesAreChecked() {
        Messaging.start("gus");
        RongCoreClient client = RongCoreClient.getInstance();
        // Enabled before any message arrives, so the check applies to the message delivered on
        // reconnect.
        client.setCheckDuplicateMessage(true);
        List<String> heard = new CopyOnWriteArrayList<>();
        OnReceiveMessageWrapperListener listener = new OnReceiveMessageWrapperListener() {
            @Override
            public void onReceivedMessage(Message message, ReceivedProfile profile) {
                heard.add(((Messaging.Text) message.getContent()).text);
            }
        };
        RongCoreClient.addOnReceiveMessageListener(listener);
        List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
        IRongCoreListener.ConnectionStatusListener statusListener = statuses::add;
        RongCoreClient.addConnectionStatusListener(statusListener);
        // Disconnects and waits for UNCONNECTED, so hal's first message arrives while gus is not
        // connected.
        client.disconnect();
        TestHost.await(() -> statuses.contains(ConnectionStatus.UNCONNECTED));
        RongCoreClient.removeConnectionStatusListener(statusListener);
        Messaging.Peer hal = new Messaging.Peer("hal");
        NativeObject.Message sent = hal.send(ConversationType.PRIVATE, "gus", new Messaging.Text("hi"));
        Message copy = Messaging.message(ConversationType.PRIVATE, "hal", new Messaging.Text("hi"));
        // The copy takes the sent message's unique id and the receive direction, so it matches the
        // message that hal sent.
        copy.setUId(sent.getUId());
        copy.setMessageDirection(Message.MessageDirection.RECEIVE);
        Messaging.<Boolean>get(callback -> client.batchInsertMessage(Collections.singletonList(copy), callback));
        Messaging.connect("gus");
        hal.send(ConversationType.PRIVATE, "gus", new Messaging.Text("bye"));
        TestHost.await(() -> heard.contains("bye"));
        // Only "bye" is heard: the "hi" delivered on reconnect matched the stored copy and was
        // dropped.
        assertEquals("[bye]", heard.toString());
        RongCoreClient.removeOnReceiveMessageListener(listener);
        Messaging.stop();
    }
}
