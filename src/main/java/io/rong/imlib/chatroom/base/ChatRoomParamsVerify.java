/*
 * Pre-checks that turn a failed precondition into an immediate callback failure. checkInit and
 * checkConnection each return SUCCESS or a specific error code. The checkInvalid overloads take
 * such a code and, when it is not SUCCESS, pass it to the failure method that the given callback
 * type defines, then return true so the caller can stop. The overloads differ only in which
 * failure method they call and in where they put null for the argument they cannot fill. No state
 * is held, and every check is static.
 */
package io.rong.imlib.chatroom.base;

import io.rong.imlib.IRongCoreCallback;
import io.rong.imlib.IRongCoreEnum;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClientImpl;

public class ChatRoomParamsVerify {

    /**
     * Private, so obtain is the only way to create an instance; every check is static, so an
     * instance carries no data.
     */
    private ChatRoomParamsVerify() {

    }

    /**
     * Returns a new object on each call; nothing is cached.
     */
    static ChatRoomParamsVerify obtain() {
        return new ChatRoomParamsVerify();
    }

    /**
     * True for any code other than SUCCESS, null included, because SUCCESS.equals(null) is false.
     * Every overload below builds on this test.
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode) {
        return !IRongCoreEnum.CoreErrorCode.SUCCESS.equals(errorCode);
    }

    /**
     * Generic result callbacks fail through onFail. A null callback is skipped, but the method
     * still returns true, so the caller stops even when nobody is notified.
     */
    static <T> boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, IRongCoreCallback.ResultCallback<T> resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onFail(errorCode);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.OperationCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onFail(errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * When the failure method takes a second argument, it gets null there, with the code first:
     * onError(code, null).
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.CreateGroupCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode, null);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.IDownloadMediaFileCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * The order is reversed here: null comes first and the code second, as onError(null, code).
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.IDownloadMediaMessageCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(null, errorCode);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.PageResultCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.ResultCallbackEx resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * Failure is reported through onComplete, with null as the first argument and the code as the
     * second.
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.IGetMessageCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onComplete(null, errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * This send callback and the two below all fail with onError(null, code).
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.ISendMessageCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(null, errorCode);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.SendImageMessageWithUploadListenerCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(null, errorCode);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.ISendMediaMessageCallbackWithUploader resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(null, errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * Again onError(code, null), as for CreateGroupCallback, OperationCallbackEx and
     * SetChatRoomKVCallback.
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.SubscribeEventCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode, null);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.OperationCallbackEx resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode, null);
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike IGetMessageCallback, the Ex variant fails through onFail with the code alone.
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.IGetMessageCallbackEx resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onFail(errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * A callback type from IRongCoreListener is accepted here too; it fails with onError(code).
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreListener.IGetGroupMessageDeliverListCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.IGetBatchRemoteUltraGroupMessageCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode);
            }
            return true;
        }
        return false;
    }

    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.IGetMessagesByUIDsCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * Chat room KV writes report failure as onError(code, null).
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.SetChatRoomKVCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode, null);
            }
            return true;
        }
        return false;
    }

    /**
     * History fetches fail with onError(code) and no other argument.
     */
    static boolean checkInvalid(IRongCoreEnum.CoreErrorCode errorCode, final IRongCoreCallback.IChatRoomHistoryMessageCallback resultCallback) {
        if (checkInvalid(errorCode)) {
            if (resultCallback != null) {
                resultCallback.onError(errorCode);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns BIZ_ERROR_CLIENT_NOT_INIT when RongCoreClientImpl reports it has not been
     * initialised, and SUCCESS otherwise. The result can be passed straight into a checkInvalid
     * overload.
     */
    static IRongCoreEnum.CoreErrorCode checkInit() {
        if (!RongCoreClientImpl.hasInitialized("")) {
            return IRongCoreEnum.CoreErrorCode.BIZ_ERROR_CLIENT_NOT_INIT;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }

    /**
     * Any status other than CONNECTED, in-between states included, maps to RC_NET_UNAVAILABLE.
     * Initialisation is not checked here, so callers that need both checks run checkInit first.
     */
    static IRongCoreEnum.CoreErrorCode checkConnection() {
        if (RongCoreClientImpl.getInstance().getCurrentConnectionStatus() != IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return IRongCoreEnum.CoreErrorCode.RC_NET_UNAVAILABLE;
        }
        return IRongCoreEnum.CoreErrorCode.SUCCESS;
    }
}
