package io.rong.imlib;

import androidx.annotation.NonNull;

import java.util.Collections;

/**
 * Runs the friend, group and user managers' actions: the parameter checks first, then the init
 * check, then the action on the work thread with the bound handler.
 */
class LibManagerProvider {

    private LibManagerProvider() {}

    /** Check failures go to the action's onFail. */
    static void execute(InfoManagerAction action, LibParamsVerify.Task... tasks) {
        if (tasks != null) {
            for (LibParamsVerify.Task task : tasks) {
                IRongCoreEnum.CoreErrorCode code = task.verify();
                if (LibParamsVerify.checkInvalid(code)) {
                    action.onFail(code);
                    return;
                }
            }
        }
        run(action);
    }

    /** Check failures go to the callback, in the shape LibParamsVerify gives each callback type. */
    static void execute(InfoManagerAction action, Object callback, LibParamsVerify.Task[] tasks) {
        if (LibParamsVerify.obtain().addAll(tasks).checkInvalid(callback)) {
            return;
        }
        run(action);
    }

    private static void run(InfoManagerAction action) {
        if (!RongCoreClientImpl.hasInitialized("")) {
            action.onFail(IRongCoreEnum.CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT);
            return;
        }
        RongCoreClientImpl.getInstanceForInterior().runOnWorkThreadForIpc(action);
    }

    abstract static class InfoManagerAction implements IIpcAction {
        abstract void onInfoManagerEnabled(@NonNull IHandler handler) throws Exception;

        void onFail(IRongCoreEnum.CoreErrorCode code) {}

        @Override
        public void onAction(@NonNull IHandler handler) throws Exception {
            onInfoManagerEnabled(handler);
        }

        @Override
        public void onIpcError(IRongCoreEnum.CoreErrorCode errorCode) {
            onFail(errorCode);
        }
    }

    /** Reports failures to the callback it was built with, whatever its type. */
    abstract static class DefaultInfoManagerAction<T> extends InfoManagerAction {
        private final Object callback;

        DefaultInfoManagerAction(Object callback) {
            this.callback = callback;
        }

        @Override
        void onFail(IRongCoreEnum.CoreErrorCode code) {
            if (callback instanceof IRongCoreCallback.PageResultCallback) {
                ((IRongCoreCallback.PageResultCallback) callback).onFail(code);
            } else if (callback instanceof IRongCoreCallback.OperationCallback) {
                ((IRongCoreCallback.OperationCallback) callback).onFail(code);
            } else if (callback instanceof IRongCoreCallback.ResultCallback) {
                ((IRongCoreCallback.ResultCallback) callback).onFail(code);
            } else if (callback instanceof IRongCoreCallback.DefaultOperationCallbackEx) {
                ((IRongCoreCallback.DefaultOperationCallbackEx) callback).onFailure(code.getCode(), "");
            } else if (callback instanceof IRongCoreCallback.DefaultExamineCallback) {
                ((IRongCoreCallback.DefaultExamineCallback) callback).onFail(code.getCode(), Collections.emptyList());
            }
        }
    }
}
