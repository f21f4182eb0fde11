/*
 * Binds the library to RongService and keeps the resulting IHandler proxy, which getService and
 * getOption hand to the rest of the library. bindService does its work on the work executor
 * thread. That thread blocks until the connection arrives and then calls bindData. On a
 * disconnect, the same thread clears dependent state and reports SUSPEND when the client status
 * allows. It then unbinds the old connection and binds again, so iHandler is null until a
 * connection arrives and goes back to null on each disconnect.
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
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.ipc.RongService;

import java.util.concurrent.CountDownLatch;

class MultiProcessServiceProvider implements ServiceProvider {
    private static final String TAG = MultiProcessServiceProvider.class.getSimpleName();
    /**
     * Set in onServiceConnected, which Android calls on the main thread, and cleared on the work
     * thread after a disconnect.
     */
    IHandler iHandler;

    @Override // io.rong.imlib.ServiceProvider
    public void bindService() {
        long currentThreadId = Thread.currentThread().getId();
        // Off the work thread, the call is re-posted so the latch wait below never blocks the
        // caller; the rebind from onServiceDisconnected already runs on that thread and goes
        // straight through.
        if (currentThreadId != ExecutorFactory.getInstance().getWorkExecutorThreadId()) {
            ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    MultiProcessServiceProvider.this.bindService();
                }
            });
            return;
        }
        // Counted down once in onServiceConnected, so bindData runs only after iHandler has been
        // set.
        final CountDownLatch latch = new CountDownLatch(1);
        try {
            RongCoreClientImpl rongCoreClient = RongCoreClientImpl.getInstanceForInterior();
            Context context = rongCoreClient.getContext();
            Intent intent = new Intent(context, RongService.class);
            intent.putExtra("appKey", rongCoreClient.getAppKey());
            intent.putExtra("deviceId", DeviceUtils.getDeviceId(context));
            intent.putExtra("config", RCConfiguration.getInstance());
            intent.putExtra("soDir", rongCoreClient.getSoDir());
            intent.putExtra("pingTimeout", rongCoreClient.getPingTimeout());
            context.bindService(intent, new ServiceConnection() {
                @Override // android.content.ServiceConnection
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // The proxy is stored before the latch is released, because the waiting thread
                    // goes on to bindData.
                    MultiProcessServiceProvider.this.iHandler = IHandler.Stub.asInterface(iBinder);
                    latch.countDown();
                }

                @Override // android.content.ServiceConnection
                public void onServiceDisconnected(ComponentName componentName) {
                    // Kept so the runnable can unbind this exact connection before binding anew.
                    final ServiceConnection connection = this;
                    ExecutorFactory.getInstance().getWorkExecutor().execute(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            boolean isInForeground = RongCoreClientImpl.getInstanceForInterior().isInForeground();
                            int logLevel = isInForeground ? 2 : 3;
                            FwLog.write(logLevel, 1, FwLog.LogTag.BIND_SERVICE_S.getTag(), "bent", false);
                            // From here until the rebind connects, getOption returns none.
                            ModuleManager.unInit();
                            MultiProcessServiceProvider.this.iHandler = null;
                            IMLibRTCClient.getInstance().OnServiceDisconnected();
                            ((ChannelClientImpl) ChannelClient.getInstance()).onServiceDisconnected();
                            RLog.d(MultiProcessServiceProvider.TAG, "onServiceDisconnected " + RongCoreClientImpl.getInstanceForInterior().getConnectionStatus());
                            // SUSPEND is reported only when canConnectStatus holds for the status
                            // logged just above.
                            if (RongCoreClientImpl.getInstanceForInterior().canConnectStatus()) {
                                RongCoreClientImpl.getInstanceForInterior().getStatusListener().onConnectionStatusChange(IRongCoreListener.ConnectionStatusListener.ConnectionStatus.SUSPEND);
                            }
                            // Unbinds the dead connection, then rebinds on this same thread, which
                            // blocks again until the service is back.
                            RongCoreClientImpl.getInstanceForInterior().getContext().unbindService(connection);
                            MultiProcessServiceProvider.this.bindService();
                        }
                    });
                }
            }, 1);
            latch.await();
            FwLog.write(3, 1, FwLog.LogTag.BIND_SERVICE_S.getTag(), "bent", true);
            RongCoreClientImpl.getInstanceForInterior().bindData();
        } catch (InterruptedException e) {
            RLog.e(TAG, "getService", e);
            FwLog.write(3, 1, FwLog.LogTag.BIND_SERVICE_S.getTag(), "bind failed:", "IBinder is NULL!");
            Thread.currentThread().interrupt();
        }
    }

    @Override // io.rong.imlib.ServiceProvider
    public IHandler getService() {
        return this.iHandler;
    }

    @Override // io.rong.imlib.ServiceProvider
    public Option<IHandler> getOption() {
        // A missing handler is only logged; callers such as UploadMediaTask then take the none
        // branch instead of failing here.
        if (this.iHandler == null) {
            RLog.e("MultiProcessServiceProvider", "iHandler == null");
        }
        return Option.ofObj(this.iHandler);
    }
}
