/*
 * Robolectric tests of the connect lifecycle. Each test starts from a freshly initialised client
 * served by TestHost, connects with tokens from NativeObject.issueToken, and checks the connect
 * callback, the current user and the statuses a listener records. tearDown logs out and waits for
 * SIGN_OUT, so no connection carries into the next test.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Init and connect as an app runs them, through the bound RongService. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    static final String APP_KEY = "test-app-key";
    /**
     * The listener adds statuses while the test reads them in await predicates, so a copy-on-write
     * list is used; it keeps them in arrival order.
     */
    private final List<ConnectionStatus> statuses = new CopyOnWriteArrayList<>();
    private final IRongCoreListener.ConnectionStatusListener listener = statuses::add;

    /** What a ConnectCallback received. */
    static class Result extends IRongCoreCallback.ConnectCallback {
        volatile String userId;
        volatile IRongCoreEnum.ConnectionErrorCode error;
        volatile IRongCoreEnum.DatabaseOpenStatus database;

        @Override
        public void onSuccess(String userId) {
            this.userId = userId;
        }

        @Override
        public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {
            error = errorCode;
        }

        @Override
        public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus code) {
            database = code;
        }

        /**
         * onDatabaseOpened alone does not count as an answer; only success or error ends the wait.
         */
        boolean answered() {
            return userId != null || error != null;
        }
    }

    /**
     * Blocks until the callback answers, so the returned Result is already filled in.
     */
    static Result connect(String token) {
        Result result = new Result();
        RongCoreClient.connect(token, result);
        TestHost.await(result::answered);
        return result;
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is served with the same app key before init runs.
        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        RongCoreClient.addConnectionStatusListener(listener);
    }

    @After
    public void tearDown() {
        RongCoreClient.getInstance().logout();
        // Waiting until the status reads SIGN_OUT keeps the next test from starting while this one
        // is still signing out.
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.SIGN_OUT);
        RongCoreClient.removeConnectionStatusListener(listener);
    }

    @Test
    public void connectsWithAnIssuedToken() {
        Result result = connect(NativeObject.issueToken(APP_KEY, "alice"));

        assertEquals("alice", result.userId);
        assertEquals(IRongCoreEnum.DatabaseOpenStatus.DATABASE_OPEN_SUCCESS, result.database);
        assertEquals("alice", RongCoreClient.getInstance().getCurrentUserId());
        // The status list is awaited first because statuses can arrive after the connect callback;
        // the first recorded one must be CONNECTING.
        TestHost.await(() -> statuses.contains(ConnectionStatus.CONNECTED));
        assertEquals(ConnectionStatus.CONNECTING, statuses.get(0));
        assertEquals(ConnectionStatus.CONNECTED, RongCoreClient.getInstance().getCurrentConnectionStatus());
    }

    @Test
    public void refusesTokensTheServerDidNotIssueForThisApp() {
        Result unknown = connect("never-issued");
        // An unknown token, a token issued for another app key and an empty token are all refused,
        // and no current user is set.
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT, unknown.error);
        TestHost.await(() -> statuses.contains(ConnectionStatus.TOKEN_INCORRECT));

        Result otherApp = connect(NativeObject.issueToken("other-app-key", "alice"));
        // A token from another app key gives RC_CONN_ID_REJECT, not TOKEN_INCORRECT.
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONN_ID_REJECT, otherApp.error);

        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT, connect("").error);
        assertNull(RongCoreClient.getInstance().getCurrentUserId());
    }

    @Test
    public void refusesASecondConnectAndLogsOut() {
        String token = NativeObject.issueToken(APP_KEY, "bob");
        assertEquals("bob", connect(token).userId);
        // A second connect while connected is refused, even with the same token.
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONNECTION_EXIST, connect(token).error);

        RongCoreClient.getInstance().logout();
        TestHost.await(() -> statuses.contains(ConnectionStatus.SIGN_OUT));
        assertNull(RongCoreClient.getInstance().getCurrentUserId());
    }

    @Test
    public void refusesAConnectWhileOneIsUnderWay() {
        Result first = new Result();
        // This connect is not awaited, so the next one arrives while it is under way; the first
        // one still completes as ann.
        RongCoreClient.connect(NativeObject.issueToken(APP_KEY, "ann"), first);
        assertEquals(IRongCoreEnum.ConnectionErrorCode.RC_CONNECTION_EXIST,
                connect(NativeObject.issueToken(APP_KEY, "ben")).error);
        TestHost.await(first::answered);
        assertEquals("ann", first.userId);
        assertEquals("ann", RongCoreClient.getInstance().getCurrentUserId());
    }

    @Test
    public void switchesUsersRightAfterLogoutOrDisconnect() {
        assertEquals("zoe", connect(NativeObject.issueToken(APP_KEY, "zoe")).userId);
        // There is no wait after logout or disconnect: a connect issued right after must still
        // succeed.
        RongCoreClient.getInstance().logout();
        assertEquals("yann", connect(NativeObject.issueToken(APP_KEY, "yann")).userId);

        RongCoreClient.getInstance().disconnect();
        assertEquals("zoe", connect(NativeObject.issueToken(APP_KEY, "zoe")).userId);
        // After the reconnect the status is awaited, since it can trail the callback.
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus() == ConnectionStatus.CONNECTED);
        assertEquals("zoe", RongCoreClient.getInstance().getCurrentUserId());
    }

    @Test
    public void isKickedWhenTheUserConnectsElsewhere() {
        String token = NativeObject.issueToken(APP_KEY, "carol");
        assertEquals("carol", connect(token).userId);

        // A second client connecting with the same token makes the server kick this one, which
        // this client sees as KICKED_OFFLINE_BY_OTHER_CLIENT.
        NativeObject otherDevice = new NativeObject();
        otherDevice.InitClient(APP_KEY);
        otherDevice.Connect(token, (code, userId) -> {});

        TestHost.await(() -> statuses.contains(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT));
        // The second client is disconnected here, since tearDown only logs out the main client.
        otherDevice.Disconnect(true);
    }
}
