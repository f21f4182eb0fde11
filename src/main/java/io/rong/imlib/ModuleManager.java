/*
 * Loads a fixed set of extension modules by reflection and passes the client's lifecycle and
 * message events on to them. On the app side, init creates each module, registers its message
 * types and adds it to a list; every later event loops over that list in array order. On the
 * service side, initIPC keeps modules in a map by class name, so onMethodCall can route a call to
 * one of them. A module whose class is absent is skipped on both sides.
 */
package io.rong.imlib;

import android.content.Context;

import io.rong.common.rlog.RLog;
import io.rong.imlib.IRongCoreListener.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the extension modules by class name (their classes are package-private) and fans the
 * client's events out to them: the app-side modules here, the service-side ones by class name.
 */
public class ModuleManager {
    private static final String TAG = "ModuleManager";
    /**
     * This order is the order in which every event reaches the app-side modules, and so the order
     * in which onReceiveMessage offers a message to them.
     */
    private static final String[] MODULES = {
        "io.rong.imlib.chatroom.base.ChatRoomExtensionModule",
        "io.rong.imlib.discussion.base.DiscussionExtensionModule",
        "io.rong.imlib.publicservice.base.PublicServiceExtensionModule"
    };
    private static final String[] IPC_MODULES = {
        "io.rong.imlib.chatroom.base.ChatRoomExtensionIPCModule",
        "io.rong.imlib.discussion.base.DiscussionExtensionIPCModule",
        "io.rong.imlib.publicservice.base.PublicServiceExtensionIPCModule"
    };
    /**
     * Copy-on-write, so events can be passed out while init adds modules without a lock; each loop
     * works on a snapshot.
     */
    private static final List<IMLibExtensionModule> modules = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the same class names as IPC_MODULES, which is the name onMethodCall receives to
     * find a module.
     */
    private static final Map<String, IMLibExtensionModuleIPC> ipcModules = new ConcurrentHashMap<>();

    private ModuleManager() {}

    /**
     * Calls the class's static getInstance, made accessible first so a non-public factory can
     * still be called; returns null when the class can't be found or the call fails.
     */
    private static Object load(String className) {
        try {
            Method getInstance = Class.forName(className).getDeclaredMethod("getInstance");
            getInstance.setAccessible(true);
            return getInstance.invoke(null);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (Exception e) {
            RLog.e(TAG, "load " + className, e);
            return null;
        }
    }

    /** App side, at init: creates each module once and registers its message types. */
    static void init(Context context, String appKey) {
        // Once any module is in the list, later calls do nothing; if none loaded, each call tries
        // all of them again.
        if (!modules.isEmpty()) {
            return;
        }
        for (String name : MODULES) {
            IMLibExtensionModule module = (IMLibExtensionModule) load(name);
            if (module == null) {
                continue;
            }
            // Either type list may be null, so each is added only when present.
            module.onCreate(context, appKey);
            List<Class<? extends MessageContent>> types = new ArrayList<>();
            if (module.getMessageContentList() != null) {
                types.addAll(module.getMessageContentList());
            }
            if (module.getCmdMessageContentList() != null) {
                types.addAll(module.getCmdMessageContentList());
            }
            // Types are registered before the module joins the list, so no event reaches the
            // module ahead of the types its messages need.
            RongCoreClientImpl.getInstanceForInterior().registerMessageTypeForInterior(types);
            modules.add(module);
        }
    }

    /** Service side, before any call reaches a module. */
    static void initIPC(Context context, NativeObject nativeObject) {
        for (String name : IPC_MODULES) {
            IMLibExtensionModuleIPC module = (IMLibExtensionModuleIPC) load(name);
            // getInstance runs for each name on every call, but onIPCProcessInit runs only for a
            // name not yet in the map, so a repeat call doesn't set a module up twice.
            if (module != null && !ipcModules.containsKey(name)) {
                module.onIPCProcessInit(context, nativeObject);
                ipcModules.put(name, module);
            }
        }
    }

    static Map onMethodCall(String className, String action, Map params, NativeObject nativeObject) {
        IMLibExtensionModuleIPC module = ipcModules.get(className);
        // Null when no module was loaded under that class name, e.g. before initIPC or when the
        // module isn't bundled.
        return module == null ? null : module.onMethodCall(className, action, params, nativeObject);
    }

    static void onServiceConnected(Context context, IHandler handler) {
        for (IMLibExtensionModule module : modules) {
            module.onServiceConnected(context, handler, null);
        }
    }

    static void onLogin(String userId, String token) {
        for (IMLibExtensionModule module : modules) {
            module.onLogin(userId, token);
        }
    }

    static void onConnectStatusChanged(ConnectionStatus status) {
        for (IMLibExtensionModule module : modules) {
            module.onConnectStatusChanged(status);
        }
    }

    /** True when a module consumed the message, which then goes no further. */
    static boolean onReceiveMessage(Message message, int left, boolean offline, int cmdLeft) {
        for (IMLibExtensionModule module : modules) {
            // The first module that returns true ends the loop; modules after it in MODULES never
            // see the message.
            if (module.onReceiveMessage(message, left, offline, cmdLeft)) {
                return true;
            }
        }
        return false;
    }

    static void onLogout() {
        for (IMLibExtensionModule module : modules) {
            module.onLogout();
        }
    }

    static void onDisconnect() {
        for (IMLibExtensionModule module : modules) {
            module.onDisconnect();
        }
    }

    /** Called when the service drops: the modules are told to let go of it. */
    static void unInit() {
        // The list is not cleared, so a later init returns at its guard and keeps these same
        // instances.
        for (IMLibExtensionModule module : modules) {
            module.onDestroy();
        }
    }
}
