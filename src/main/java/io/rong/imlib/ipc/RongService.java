package io.rong.imlib.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import io.rong.imlib.LibHandlerStub;

/** The service that MultiProcessServiceProvider binds; it holds the engine behind an IHandler. */
public class RongService extends Service {
    private LibHandlerStub handler;

    @Override
    public IBinder onBind(Intent intent) {
        if (handler == null) {
            handler = new LibHandlerStub(this, intent.getStringExtra("appKey"));
        }
        return handler;
    }
}
