/*
 * Binds the client to RongService and exposes the service's IHandler. bindService always does its
 * work on the shared work-executor thread. It sends the app key, device id, configuration, so
 * directory and ping timeout in the Intent. Then it blocks until the connection delivers the
 * binder, and only then calls bindData. When the service dies, the connection is torn down, the
 * dependent clients are reset, SUSPEND may be reported, and binding starts again. getService
 * returns whatever handler the connection last stored.
 */
package io.rong.imlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.ipc.RongService;

import java.util.concurrent.CountDownLatch;

class MultiProcessServiceProvider implements ServiceProvider {

    private static final String TAG = MultiProcessServiceProvider.class.getSimpleName();

    /**
     * Set by onServiceConnected and cleared on disconnect, so it is null before the first
     * connection and between a crash and the rebind.
     */
    IHandler iHandler;

    @Override
    public void bindService() {
        long currentId = Thread.currentThread().getId();
        // latch.await below blocks the calling thread, so the bind only proceeds on the
        // work-executor thread. Calls from any other thread are re-posted and return at once,
        // before iHandler is set.
        if (currentId != ExecutorFactory.getInstance().getWorkExecutorThreadId()) {
            ExecutorFactory.getInstance()
                    .getWorkExecutor()
                    .execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    bindService();
                                }
                            });
            return;
        }

        // A count of one lets the first onServiceConnected release the await. A later reconnect on
        // the same connection counts down an already-open latch, which has no effect.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            final Context ctx = RongCoreClientImpl.getInstanceForInterior().getContext();
            final Intent service = new Intent(ctx, RongService.class);
            service.putExtra(
                    "appKey", RongCoreClientImpl.getInstanceForInterior().getAppKey());
            service.putExtra("deviceId", DeviceUtils.getDeviceId(ctx));
            service.putExtra("config", RCConfiguration.getInstance());
            service.putExtra("soDir", RongCoreClientImpl.getInstanceForInterior().getSoDir());
            service.putExtra(
                    "pingTimeout",
                    RongCoreClientImpl.getInstanceForInterior().getPingTimeout());

            // BIND_AUTO_CREATE starts the service if it is not running. Android delivers the
            // connection callbacks on the main thread, so they never run on the thread blocked in
            // await.
            ctx.bindService(
                    service,
                    new ServiceConnection() {
                        @Override
                        public void onServiceConnected(ComponentName name, IBinder service) {
                            iHandler = IHandler.Stub.asInterface(service);
                            latch.countDown();
                        }

                        @Override
                        public void onServiceDisconnected(ComponentName name) {
                            // The dead connection is released first, so each rebind leaves only
                            // one connection registered.
                            ctx.unbindService(this);
                            // The reset and the rebind are queued on the work executor, so they
                            // run in order with other queued work. They also reach bindService
                            // already on the right thread, so it binds directly instead of
                            // re-posting.
                            ExecutorFactory.getInstance()
                                    .getWorkExecutor()
                                    .execute(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The log level depends on whether the app is in the
                                                    // foreground.
                                                    FwLog.write(
                                                            RongCoreClientImpl
                                                                            .getInstanceForInterior()
                                                                            .isInForeground()
                                                                    ? 2
                                                                    : 3,
                                                            1,
                                                            FwLog.LogTag.BIND_SERVICE_S.getTag(),
                                                            "bent",
                                                            false);

                                                    // Modules are uninitialized and the handler is
                                                    // cleared before the RTC and channel clients are
                                                    // told, so no one keeps using the dead binder.
                                                    ModuleManager.unInit();
                                                    iHandler = null;
                                                    IMLibRTCClient.getInstance().OnServiceDisconnected();
                                                    ((ChannelClientImpl) ChannelClient.getInstance())
                                                            .onServiceDisconnected();
                                                    RLog.d(
                                                            TAG,
                                                            "onServiceDisconnected " + RongCoreClientImpl
                                                                    .getInstanceForInterior()
                                                                    .getConnectionStatus());

                                                    // SUSPEND is reported only when the current state
                                                    // allows connecting, so a status such as a sign-out
                                                    // is not overwritten.
                                                    if (RongCoreClientImpl.getInstanceForInterior()
                                                            .canConnectStatus()) {
                                                        RongCoreClientImpl.getInstanceForInterior()
                                                                .getStatusListener()
                                                                .onConnectionStatusChange(
                                                                        IRongCoreListener
                                                                                .ConnectionStatusListener
                                                                                .ConnectionStatus
                                                                                .SUSPEND);
                                                    }
                                                    bindService();
                                                }
                                            });
                        }
                    },
                    Context.BIND_AUTO_CREATE);
            // There is no timeout, so the work-executor thread waits as long as the service takes
            // to connect.
            latch.await();
            FwLog.write(
                    3,
                    1,
                    FwLog.LogTag.BIND_SERVICE_S.getTag(),
                    "bent",
                    true);
            // Runs only after iHandler has been set, so bindData can reach the service.
            RongCoreClientImpl.getInstanceForInterior().bindData();
        } catch (InterruptedException e) {
            RLog.e(TAG, "getService", e);
            FwLog.write(
                    3,
                    1,
                    FwLog.LogTag.BIND_SERVICE_S.getTag(),
                    "bind failed:",
                    "IBinder is NULL!");
            // Restores the interrupt flag; bindData is skipped and iHandler stays as it was.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public IHandler getService() {
        // Can be null if no connection is live.
        return iHandler;
    }
}
