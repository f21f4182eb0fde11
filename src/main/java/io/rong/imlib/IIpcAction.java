package io.rong.imlib;

import androidx.annotation.NonNull;

/** Work that needs the bound service; see RongCoreClientImpl.runOnWorkThreadForIpc. */
public interface IIpcAction {
    void onAction(@NonNull IHandler handler) throws Exception;

    void onIpcError(IRongCoreEnum.CoreErrorCode errorCode);
}
