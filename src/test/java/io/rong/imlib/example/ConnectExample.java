package io.rong.imlib.example;

import android.app.Application;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.NativeObject;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, run under Robolectric as the app's host: it starts the stand-ins, inits
 * the client, connects as one user and then tries a token the server never issued.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectExample {
    private static final String APP_KEY = "example-app-key";

    private static class PrintingCallback extends IRongCoreCallback.ConnectCallback {
        volatile boolean answered;

        @Override
        public void onSuccess(String userId) {
            System.out.println("connect: success, user id " + userId);
            answered = true;
        }

        @Override
        public void onError(IRongCoreEnum.ConnectionErrorCode errorCode) {
            System.out.println("connect: refused, " + errorCode + " (" + errorCode.getValue() + ")");
            answered = true;
        }

        @Override
        public void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus code) {
            System.out.println("connect: database " + code);
        }
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        String token = NativeObject.issueToken(APP_KEY, "user-1");
        System.out.println("server: issued a token for user-1");

        TestHost.serveRongService(app, APP_KEY);
        RongCoreClient.init(app, APP_KEY);
        RongCoreClient.addConnectionStatusListener(
                status -> System.out.println("status: " + status));
        System.out.println("init: " + RongCoreClient.getVersion());

        PrintingCallback first = new PrintingCallback();
        RongCoreClient.connect(token, first);
        TestHost.await(() -> first.answered);
        System.out.println("current user id: " + RongCoreClient.getInstance().getCurrentUserId());

        RongCoreClient.getInstance().disconnect();
        TestHost.await(() -> RongCoreClient.getInstance().getCurrentConnectionStatus()
                == IRongCoreListener.ConnectionStatusListener.ConnectionStatus.UNCONNECTED);

        PrintingCallback second = new PrintingCallback();
        RongCoreClient.connect("a-token-never-issued", second);
        TestHost.await(() -> second.answered);
    }
}
