package io.rong.imlib;

import android.content.Context;

import java.util.Map;

/** The service-side half of an extension module: it serves the module's doMethod calls. */
public interface IMLibExtensionModuleIPC {
    void onIPCProcessInit(Context context, NativeObject nativeObject);

    Map onMethodCall(String className, String action, Map params, NativeObject nativeObject);
}
