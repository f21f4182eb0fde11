/*
 * Binds the app to a service in another process and holds the resulting IHandler binder for
 * callers. Bind attempts and disconnect handling run on the single work-executor thread.
 * bindService moves itself there, skips the attempt while the current binder still answers, and
 * otherwise starts the service with configuration extras and waits up to ten seconds for the
 * connection. On success client data is bound once. On timeout the connection is dropped and the
 * bind retried after 500 ms. A disconnect resets the shared state, may report SUSPEND, and
 * schedules a rebind, with background retries capped.
 */
package io.rong.imlib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.common.utils.optional.Option;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.SingleThreadWorkExecutor;
import io.rong.imlib.ipc.RongService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MultiProcessServiceProvider implements ServiceProvider {
    private static final String TAG = MultiProcessServiceProvider.class.getSimpleName();

    /**
     * Written in onServiceConnected, which Android calls on the main thread, and read by
     * getService from any caller thread, hence volatile.
     */
    private volatile IHandler iHandler;
    /**
     * Counts initService calls, including timeout retries; reset only when a disconnect is handled
     * in the foreground.
     */
    private int backgroundBindCount = 0;
    /**
     * Delay before rebinding after a disconnect: 100 ms in the foreground, 1000 ms in the
     * background.
     */
    private int delayBindTime = 100;
    private final int restartCountBg = 10;
    /**
     * Seconds that initService waits for the connection callback.
     */
    private final int BIND_SERVICE_TIMEOUT = 10;
    /**
     * True once bindData has run for the current binder; cleared at each bind attempt and on
     * disconnect.
     */
    private volatile boolean hasBindData = false;

    @Override
    public void bindService() {
        // Running every attempt on one thread keeps the counters and flags, which have no locks,
        // free of concurrent updates.
        if (Thread.currentThread().getId() != SingleThreadWorkExecutor.getWorkExecutorThreadId()) {
            SingleThreadWorkExecutor.execute(this::bindService);
            return;
        }
        if (!needBindService()) return;
        initService();
    }

    private void initService() {
        // Cleared first so that any path short of success leaves it false.
        hasBindData = false;
        try {
            RLog.d(TAG, "start bindService");
            backgroundBindCount++;
            // Counted down once by either connection callback, so a connect or an early disconnect
            // both end the wait.
            CountDownLatch latch = new CountDownLatch(1);
            Context context = RongCoreClientImpl.getInstanceForInterior().getContext();
            Intent intent = new Intent(context, RongService.class);
            intent.putExtra("appKey", RongCoreClientImpl.getInstanceForInterior().getAppKey());
            intent.putExtra("deviceId", DeviceUtils.getDeviceId(context));
            intent.putExtra("config", RCConfiguration.getInstance().toJsonString());
            intent.putExtra("soDir", RongCoreClientImpl.getInstanceForInterior().getSoDir());
            intent.putExtra(
                    "pingTimeout", RongCoreClientImpl.getInstanceForInterior().getPingTimeout());
            intent.putExtra(
                    "isBackUpDb", RongCoreClientImpl.getInstanceForInterior().isBackupCorruptedDb());

            RongServiceConnection serviceConnection = new RongServiceConnection(latch);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            boolean isLatchRelease = latch.await(BIND_SERVICE_TIMEOUT, TimeUnit.SECONDS);
            // Tells the connection whether the wait expired, so that a late onServiceConnected
            // does not store a binder for an attempt that has been abandoned.
            serviceConnection.updateLatchStatus(!isLatchRelease);
            if (isLatchRelease) {
                RongCoreClientImpl.getInstanceForInterior().bindData();
                hasBindData = true;
                FwLog.write(
                        4,
                        0,
                        FwLog.LogTag.BIND_SERVICE_S.getTag(),
                        "bind",
                        true); // service 绑定成功
            } else {
                // latch超时，在SingleThreadWorkExecutor线程延迟再次执行bind方法。
                try {
                    // Drops the pending connection before retrying; Android throws
                    // IllegalArgumentException if it is not registered.
                    context.unbindService(serviceConnection);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // The retry goes back through bindService, so needBindService checks the binder
                // again before another bind is started.
                SingleThreadWorkExecutor.executeDelayed(this::bindService, 500L);
            }
        } catch (InterruptedException e) {
            RLog.e(TAG, "getService", e);
            // Restores the interrupt flag that await cleared.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            RLog.e(TAG, "getService", e);
            FwLog.write(
                    4,
                    0,
                    FwLog.LogTag.BIND_SERVICE_S.getTag(),
                    "bind failed:",
                    "IBinder is NULL!");
        }
    }

    /**
     * A new instance is created for each attempt, tying its callbacks to that attempt's latch and
     * timeout flag.
     */
    private class RongServiceConnection implements ServiceConnection {
        final CountDownLatch countDownLatch;
        private boolean isLatchTimeout = false;

        private RongServiceConnection(CountDownLatch countDownLatch) {
            this.countDownLatch = countDownLatch;
        }

        void updateLatchStatus(boolean isLatchTimeout) {
            this.isLatchTimeout = isLatchTimeout;
            if (isLatchTimeout) {
                FwLog.write(
                        3,
                        0,
                        FwLog.LogTag.BIND_SERVICE_S.getTag(),
                        "isLatchTimeout",
                        true);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            RLog.d(TAG, "onServiceConnected");
            // Example: the wait expired at 10 s and updateLatchStatus(true) ran, so a callback
            // arriving later only logs and leaves iHandler unchanged.
            if (!isLatchTimeout) {
                iHandler = IHandler.Stub.asInterface(service);
            } else {
                FwLog.write(
                        3,
                        0,
                        FwLog.LogTag.BIND_SERVICE_S.getTag(),
                        "isLatchTimeout-S",
                        true);
            }
            if (countDownLatch != null) countDownLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            RLog.d(TAG, "onServiceDisconnected");

            // Releases an initService that is still waiting if the service dies before it
            // connects.
            if (countDownLatch != null) countDownLatch.countDown();

            Context context = RongCoreClientImpl.getInstanceForInterior().getContext();
            if (context != null) {
                try {
                    // Unbinding stops Android from reconnecting this binding on its own, so
                    // rebinding happens only through the scheduled bindService.
                    context.unbindService(this);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            serviceDisconnectedOpt();
        }
    }

    /**
     * Returns false only when the binder exists, is alive and answers a ping. Example: iHandler is
     * set but hasBindData is false, so bindData runs now, the flag is set, and the 10 s timeout is
     * logged.
     */
    private boolean needBindService() {
        if (iHandler != null
                && iHandler.asBinder().isBinderAlive()
                && iHandler.asBinder().pingBinder()) {
            if (!hasBindData) {
                RongCoreClientImpl.getInstanceForInterior().bindData();
                hasBindData = true;
                // 如果还没有bindData，有可能是latch超时。打印并上报异常
                FwLog.write(
                        4,
                        0,
                        FwLog.LogTag.BIND_SERVICE_S.getTag(),
                        "timeout",
                        BIND_SERVICE_TIMEOUT);
            }
            FwLog.write(
                    4,
                    0,
                    FwLog.LogTag.BIND_SERVICE_S.getTag(),
                    "needBind",
                    false);
            return false;
        } else {

            return true;
        }
    }

    private void serviceDisconnectedOpt() {
        // Posted to the work thread so that the reset and the rebind are ordered with bind
        // attempts instead of running on the callback thread.
        SingleThreadWorkExecutor.execute(
                new Runnable() {

                    @Override
                    public void run() {
                        // Logged at level 3 in the foreground and level 4 in the background.
                        int level =
                                RongCoreClientImpl.getInstanceForInterior().isInForeground()
                                        ? 3
                                        : 4;
                        FwLog.write(
                                level,
                                0,
                                FwLog.LogTag.BIND_SERVICE_S.getTag(),
                                "bind",
                                false); // service 处于解绑状态
                        ModuleManager.unInit();
                        iHandler = null;
                        hasBindData = false;
                        IMLibRTCClient.getInstance().OnServiceDisconnected();
                        RLog.d(
                                TAG,
                                "onServiceDisconnected "
                                        + RongCoreClientImpl.getInstanceForInterior()
                                                .getConnectionStatus());
                        // SUSPEND is reported only when canConnectStatus allows it.
                        if (RongCoreClientImpl.getInstanceForInterior().canConnectStatus()) {
                            RongCoreClientImpl.getInstanceForInterior()
                                    .getStatusListener()
                                    .onConnectionStatusChange(
                                            IRongCoreListener.ConnectionStatusListener
                                                    .ConnectionStatus.SUSPEND);
                        }

                        // Example: in the background each rebind waits 1000 ms until
                        // backgroundBindCount exceeds 10. At 11 the task returns without
                        // scheduling, so no rebind happens until bindService is called again. In
                        // the foreground the count resets and the retry comes after 100 ms.
                        if (RongCoreClientImpl.getInstanceForInterior().isInForeground()) {
                            backgroundBindCount = 0;
                            delayBindTime = 100;
                        } else {
                            delayBindTime = 1000;
                            if (backgroundBindCount > restartCountBg) {
                                RLog.w(TAG, "backgroundBindCount =" + backgroundBindCount);
                                return;
                            }
                        }
                        SingleThreadWorkExecutor.executeDelayed(
                                MultiProcessServiceProvider.this::bindService, delayBindTime);
                    }
                });
    }

    @Override
    public IHandler getService() {
        // Only logs; the binder is returned either way and may be null.
        printUnacceptableInfo();
        return iHandler;
    }

    @Override
    public Option<IHandler> getOption() {
        printUnacceptableInfo();
        // Wraps the binder, which may be null, in an Option.
        return Option.ofObj(iHandler);
    }

    private void printUnacceptableInfo() {
        // Flags the window where a binder is stored but bindData has not yet run, for example
        // between onServiceConnected and the bindData call in initService.
        if (iHandler != null && !hasBindData) {
            RLog.e(TAG, "iHandler != null && hasBindData = false");
        }
    }
}
