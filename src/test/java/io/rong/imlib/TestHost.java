package io.rong.imlib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import io.rong.imlib.ipc.RongService;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** What Android does for the app in a real run: binding RongService, and running the main looper. */
public final class TestHost {
    private TestHost() {}

    /**
     * Hands RongService's binder to bindService, as Android would from the manifest, and points
     * the client at the local server, as an app does before init.
     */
    public static void serveRongService(Application app, String appKey) {
        useLocalServer();
        Intent intent = new Intent(app, RongService.class).putExtra("appKey", appKey);
        RongService service = Robolectric.buildService(RongService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RongService.class), service.onBind(intent));
    }

    /** Points the client at the local server, as an app points it at its own servers before init. */
    public static void useLocalServer() {
        try {
            String address = LocalServer.start().getAddress();
            RongCoreClient.setServerInfo(address, address);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, failing after five seconds. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
