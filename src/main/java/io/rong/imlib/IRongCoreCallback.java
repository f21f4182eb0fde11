/*
 * Carries the results of core client operations back to application code, and provides the Binder
 * stubs that receive those results from the other process. Most abstract classes and interfaces
 * pair abstract onSuccess and onError methods, which the app implements, with onCallback and
 * onFail helpers that library code calls from worker or Binder threads. Each helper wraps the call
 * in a Runnable posted to ExecutorFactory's main Handler, so app code runs on the main thread.
 * Where a raw int code arrives, CoreErrorCode.valueOf or ConnectionErrorCode.valueOf converts it
 * at delivery time. The Default* stub classes receive raw Binder calls and forward them to the
 * wrapped app callback's onCallback or onFail, and that helper does the thread hop.
 * MediaMessageUploader lets the app upload media itself and then resumes the send through
 * RongCoreClient.
 */
package io.rong.imlib;

import android.net.Uri;
import android.os.RemoteException;

import io.rong.common.RLog;
import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.PagingQueryResult;
import io.rong.imlib.model.RemoteModelWrap;
import io.rong.imlib.model.UserOnlineStatusInfo;
import io.rong.message.MediaMessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Acts only as a container, since every member is a nested type. Classes nested in an interface
 * are implicitly public and static, so any of them can be created without an enclosing instance.
 */
public interface IRongCoreCallback {
    /**
     * 业务接口 Callback
     */
    abstract class OperationCallback extends Callback {}

    /**
     * 连接接口 Callback
     **/
    abstract class ConnectCallback {
        /**
         * 连接成功。本地数据库初始化完成后的回调。
         *
         * @param userId 连接用户 ID
         */
        public abstract void onSuccess(String userId);

        /**
         * 连接错误
         *
         * @param errorCode 错误码，具体参考 {@link IRongCoreEnum.ConnectionErrorCode}
         */
        public abstract void onError(IRongCoreEnum.ConnectionErrorCode errorCode);

        /**
         * 数据库已经打开。
         *
         * @param code 数据库打开状态
         */
        public abstract void onDatabaseOpened(IRongCoreEnum.DatabaseOpenStatus code);

        /**
         * Package-private, so only code in io.rong.imlib can report a connect failure. The int is
         * mapped with ConnectionErrorCode.valueOf inside the posted Runnable, so the conversion
         * and onError both run on the main thread, after work already queued there.
         */
        void onFail(final int errorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(IRongCoreEnum.ConnectionErrorCode.valueOf(errorCode));
                                }
                            });
        }

        /**
         * Makes the same main-thread hop as the int form, but the code arrives already resolved to
         * the enum.
         */
        void onFail(final IRongCoreEnum.ConnectionErrorCode errorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(errorCode);
                                }
                            });
        }

        /**
         * Delivers the connected user ID to onSuccess on the main thread. The parameter is final
         * because the anonymous Runnable captures it.
         */
        void onCallback(final String t) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess(t);
                                }
                            });
        }
    }

    /**
     * 获取聊天室最近消息 Callback
     **/
    interface IChatRoomHistoryMessageCallback {

        /**
         * 聊天室获取最近消息/服务器端回调函数。
         *
         * @param list               获取的消息列表。
         * @param syncTime 第一条消息时间戳
         */
        void onSuccess(List<Message> list, long syncTime);

        /**
         * 聊天室获取最近消息错误时的回调。
         *
         * @param errorCode 错误码
         */
        void onError(IRongCoreEnum.CoreErrorCode errorCode);
    }

    /**
     * 设置用户在线状态订阅订阅状态 Callback
     *
     **/
    interface ISetSubscribeStatusCallback {
        /**
         * 收到订阅用户的在线状态
         *
         * @param userId      用户 ID
         * @param statusInfos 用户在线状态列表
         */
        void onStatusReceived(String userId, ArrayList<UserOnlineStatusInfo> statusInfos);
    }

    /**
     * 设置用户在线状态 Callback
     *
     **/
    interface ISetUserOnlineStatusCallback {
        /**
         * 设置用户在线状态
         */
        void onSuccess();

        /**
         * 设置用户在线状态失败的回调
         *
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }

    /**
     * 获取用户在线状态 Callback
     *
     **/
    interface IGetUserOnlineStatusCallback {
        /**
         * 获取用户在线状态
         *
         * @param list 返回的列表
         */
        void onSuccess(ArrayList<UserOnlineStatusInfo> list);

        /**
         * 获取用户在线状态失败的回调
         *
         * @param errorCode 错误码
         */
        void onError(int errorCode);
    }


    /**
     * 获取消息 Callback
     **/
    interface IGetMessageCallback {
        /**
         * Reports success and failure through one method that carries both a list and a code. No
         * helper posts this one, so it runs on whichever thread invokes it.
         */
        void onComplete(List<Message> messages, IRongCoreEnum.CoreErrorCode coreErrorCode);
    }

    /**
     * 获取远程历史消息 Callback
     *
     **/
    interface IGetBatchRemoteUltraGroupMessageCallback {
        /**
         * The two lists arrive separately, as messages and inExistenceMessages. The callback and
         * onFail defaults below reach these methods only after the main-thread hop.
         */
        void onSuccess(List<Message> messages, List<Message> inExistenceMessages);

        void onError(IRongCoreEnum.CoreErrorCode code);

        /** Posts onSuccess to the main thread. */
        default void callback(final List<Message> messages, final List<Message> inExistenceMessages) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess(messages, inExistenceMessages));
        }

        /** Posts onError to the main thread. */
        default void onFail(final IRongCoreEnum.CoreErrorCode code) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(code));
        }
    }

    /**
     * 获取消息 Callback
     **/
    interface IGetMessageCallbackEx {
        /**
         * Success carries the batch plus a timestamp, a hasMore flag and a code, while failure
         * goes to onFail instead. Neither method here is wrapped in a main-thread post, so both
         * run on the caller's thread.
         */
        void onComplete(List<Message> messages, long timestamp, boolean hasMore, IRongCoreEnum.CoreErrorCode code);

        void onFail(IRongCoreEnum.CoreErrorCode e);
    }


    /**
     * A ResultCallback whose result is an array of strings. It inherits the main-thread onCallback
     * and onFail helpers unchanged.
     */
    abstract class GetBlacklistCallback extends ResultCallback<String[]> {}

    /**
     * Base for single-result callbacks. Library code calls onCallback(t) on success, or one of the
     * onFail overloads on failure. Each call posts exactly one Runnable to the main Handler, which
     * then calls onSuccess or onError. Calls are not deduplicated, so every onCallback or onFail
     * call queues its own delivery.
     */
    abstract class ResultCallback<T> {
        /**
         * Holds one value in a public mutable field. This lets code that must stay effectively
         * final, such as an anonymous class or lambda, still set a result through it.
         */
        public static class Result<T> {
            public T t;
        }

        /**
         * Implemented by the app. It runs on the main thread when results come through onCallback,
         * or synchronously when the subclass is SyncCallback.
         */
        public abstract void onSuccess(T t);

        public abstract void onError(IRongCoreEnum.CoreErrorCode errorCode);

        /**
         * The raw int is converted with CoreErrorCode.valueOf inside the Runnable, so the
         * conversion also happens on the main thread.
         */
        public void onFail(final int errorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode));
                                }
                            });
        }

        public void onFail(final IRongCoreEnum.CoreErrorCode coreErrorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(coreErrorCode);
                                }
                            });
        }

        /**
         * The reference t is captured as given, and the Runnable passes that same object to
         * onSuccess. A mutable result changed before the main thread runs is therefore seen in its
         * changed state.
         */
        public void onCallback(final T t) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess(t);
                                }
                            });
        }
    }

    /**
     * Three-value form of ResultCallback. onCallback(t, k, m) posts a single Runnable that hands
     * all three values to onSuccess together, so they arrive as one delivery rather than three.
     */
    abstract class ResultCallbackEx<T, K, M> {
        public class Result<T, k, M> {
            public T t;
            public K k;
            public M m;
        }

        public abstract void onSuccess(T t, K k, M m);

        public abstract void onError(IRongCoreEnum.CoreErrorCode errorCode);

        public void onFail(final int errorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode));
                                }
                            });
        }

        public void onFail(final IRongCoreEnum.CoreErrorCode coreErrorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(coreErrorCode);
                                }
                            });
        }

        public void onCallback(final T t, final K k, final M m) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess(t, k, m);
                                }
                            });
        }
    }

    /**
     * No-result form. onCallback posts onSuccess(). The onFail overloads post onError with the
     * code, and an int code is converted through CoreErrorCode.valueOf on the main thread.
     */
    abstract class Callback {
        public abstract void onSuccess();

        public abstract void onError(IRongCoreEnum.CoreErrorCode errorCode);

        public void onCallback() {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess();
                                }
                            });
        }

        public void onFail(final int errorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode));
                                }
                            });
        }

        public void onFail(final IRongCoreEnum.CoreErrorCode coreErrorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(coreErrorCode);
                                }
                            });
        }
    }

    /**
     * Reuses ResultCallback's onFail plumbing but replaces its one-value success with a two-value
     * success. The single-string onSuccess is final and throws, so implementers write
     * onSuccess(startTime, spanMinutes). Package code delivers through the package-private
     * onCallback(startTime, spanMinutes).
     */
    abstract class GetNotificationQuietHoursCallback extends ResultCallback<String> {

        @Override
        public final void onSuccess(String s) {
            throw new RuntimeException("not support");
        }

        void onCallback(final String startTime, final int spanMinutes) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess(startTime, spanMinutes);
                                }
                            });
        }

        public abstract void onSuccess(String startTime, int spanMinutes);

        public abstract void onError(IRongCoreEnum.CoreErrorCode errorCode);
    }

    /**
     * Follows the same pattern as GetNotificationQuietHoursCallback, with the quiet-hours level
     * passed as a third value to onSuccess.
     */
    abstract class GetNotificationQuietHoursCallbackEx extends ResultCallback<String> {

        @Override
        public final void onSuccess(String s) {
            throw new RuntimeException("not support");
        }

        void onCallback(final String startTime, final int spanMinutes, final IRongCoreEnum.PushNotificationQuietHoursLevel level) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess(startTime, spanMinutes, level);
                                }
                            });
        }

        public abstract void onSuccess(String startTime, int spanMinutes, IRongCoreEnum.PushNotificationQuietHoursLevel level);

        public abstract void onError(IRongCoreEnum.CoreErrorCode errorCode);
    }

    /**
     * The result is a String. Progress reports travel separately through onProgressCallback, each
     * posted as its own Runnable. Plain Handler posts run in posting order, so progress reaches
     * onProgress in sequence and before any onCallback posted later.
     */
    abstract class DownloadMediaCallback extends ResultCallback<String> {
        public abstract void onProgress(int progress);

        void onProgressCallback(final int progress) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onProgress(progress);
                                }
                            });
        }
    }

    /**
     * Success carries the uploaded Message, and progress and failures are reported with the
     * Message they concern. The Message-less onError is overridden with an empty body, so
     * onError(Message, code) is the abstract error method implementers fill in.
     */
    abstract class UploadMediaCallback extends ResultCallback<Message> {

        public abstract void onProgress(Message message, int progress);

        @Override
        public void onError(IRongCoreEnum.CoreErrorCode e) {

        }

        public abstract void onError(Message message, IRongCoreEnum.CoreErrorCode e);

        void onProgressCallback(final Message message, final int progress) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onProgress(message, progress);
                                }
                            });
        }

        /**
         * Unlike the progress post, this failure is posted with a 100 ms delay. Progress Runnables
         * posted within those 100 ms are due earlier, so they run before onError.
         */
        void onFail(final Message message, final IRongCoreEnum.CoreErrorCode code) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(message, code);
                                }
                            }, 100);
        }
    }

    /**
     * Adds nothing to SendImageMessageCallback, so media and image sends share the same callback
     * shape.
     */
    abstract class SendMediaMessageCallback extends SendImageMessageCallback {}

    /**
     * Moves the send callback from message IDs to Message objects. The Integer onSuccess and the
     * Integer onError from SendMessageCallback are overridden with empty bodies. The abstract
     * Message-based onAttached, onProgress, onError and onSuccess take their place. The attach,
     * progress and failure helpers below post to the main thread.
     */
    abstract class SendImageMessageCallback extends SendMessageCallback {
        @Override
        public void onSuccess(Integer integer) {

        }

        public abstract void onAttached(Message message);

        public abstract void onProgress(Message message, int progress);

        @Override
        public void onError(Integer messageId, IRongCoreEnum.CoreErrorCode e) {

        }

        public abstract void onError(Message message, IRongCoreEnum.CoreErrorCode coreErrorCode);

        public abstract void onSuccess(Message message);

        void onAttachedCallback(final Message message) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onAttached(message);
                                }
                            });
        }

        void onProgressCallback(final Message message, final int progress) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onProgress(message, progress);
                                }
                            });
        }

        /**
         * This failure is posted immediately, whereas the ID-based onFail overloads inherited from
         * SendMessageCallback wait 100 ms.
         */
        void onFail(final Message message, final IRongCoreEnum.CoreErrorCode code) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(message, code);
                                }
                            });
        }
    }

    /**
     * Stands alone rather than deriving from ResultCallback. onAttached also hands over an
     * UploadImageStatusListener with the stored Message. Only attach and failure have posting
     * helpers in this class.
     */
    abstract class SendImageMessageWithUploadListenerCallback {

        public abstract void onAttached(Message message, IRongCoreListener.UploadImageStatusListener watcher);

        public abstract void onProgress(Message message, int progress);

        public abstract void onError(Message message, IRongCoreEnum.CoreErrorCode coreErrorCode);

        public abstract void onSuccess(Message message);

        void onAttachedCallback(final Message message, final IRongCoreListener.UploadImageStatusListener watcher) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onAttached(message, watcher);
                                }
                            });
        }

        void onFail(final Message message, final IRongCoreEnum.CoreErrorCode code) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(message, code);
                                }
                            });
        }
    }

    /**
     * Send callback keyed by message ID: the inherited onSuccess receives the Integer ID, and
     * failure arrives as onError(messageId, code). The single-argument onError and onFail
     * overloads from ResultCallback are redeclared final, so subclasses cannot change them. The
     * single-argument onError has an empty body.
     */
    abstract class SendMessageCallback extends ResultCallback<Integer> {
        /**
         * Final, so subclasses cannot change the delay. The messageId is captured and passed back
         * with the converted code. For example, onFail(42, code) called at time t runs onError(42,
         * ...) no earlier than t + 100 ms.
         */
        public final void onFail(final Integer messageId, final int errorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(messageId, IRongCoreEnum.CoreErrorCode.valueOf(errorCode));
                                }
                            },
                            100);
        }

        public final void onFail(final Integer messageId, final IRongCoreEnum.CoreErrorCode coreErrorCode) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(messageId, coreErrorCode);
                                }
                            },
                            100);
        }

        public abstract void onError(Integer message, IRongCoreEnum.CoreErrorCode errorCode);

        @Override
        public final void onError(IRongCoreEnum.CoreErrorCode e) {

        }

        /**
         * Overridden only to mark it final. The behaviour stays ResultCallback's main-thread post.
         */
        @Override
        public final void onFail(int errorCode) {
            super.onFail(errorCode);
        }

        @Override
        public final void onFail(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            super.onFail(coreErrorCode);
        }
    }

    /**
     * Overrides all three delivery helpers to call onSuccess or onError directly, without a
     * Handler post. The app code therefore runs synchronously on whichever thread reported the
     * result, and finishes before the helper returns. A conversion failure in
     * CoreErrorCode.valueOf would likewise surface on that thread.
     */
    abstract class SyncCallback<T> extends ResultCallback<T> {
        @Override
        public void onFail(int errorCode) {
            onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode));
        }

        @Override
        public void onFail(IRongCoreEnum.CoreErrorCode coreErrorCode) {
            onError(coreErrorCode);
        }

        @Override
        public void onCallback(T t) {
            onSuccess(t);
        }
    }

    /**
     * Failure carries an overall code plus a map from each key to its own error code. onFail posts
     * both together, so onError sees the map alongside the code in a single main-thread delivery.
     */
    abstract class SetChatRoomKVCallback {
        public abstract void onSuccess();

        public abstract void onError(IRongCoreEnum.CoreErrorCode errorCode, Map<String, IRongCoreEnum.CoreErrorCode> errorMap);

        public void onCallback() {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess();
                                }
                            });
        }

        public void onFail(final IRongCoreEnum.CoreErrorCode errorCode, final Map<String, IRongCoreEnum.CoreErrorCode> map) {
            ExecutorFactory.getInstance()
                    .getMainHandler()
                    .post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onError(errorCode, map);
                                }
                            });
        }
    }

    /**
     * Has no posting helpers, so the thread that runs these methods depends on who calls them.
     */
    interface ISendMessageCallback {
        /**
         * 消息添加到本地数据库后的回调方法。
         *
         * @param message 发送的消息实体。
         */
        void onAttached(Message message);

        /**
         * 消息发送成功的回调方法。
         *
         * @param message 发送的消息实体。
         */
        void onSuccess(Message message);

        /**
         * 消息发送失败的回调方法。
         *
         * @param message   发送的消息实体。
         * @param errorCode 发送消息失败的错误码。
         */
        void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode);
    }

    /**
     * Extends the send callback with progress and cancellation. MediaMessageUploader.success
     * passes an anonymous instance of this interface to sendMediaMessage and relays only its
     * success and error.
     */
    interface ISendMediaMessageCallback extends ISendMessageCallback {
        /**
         * 消息发送进度更新回调方法。
         *
         * @param message  数据库中之前存储的消息实体
         * @param progress 当前进度（0-100）
         */
        void onProgress(Message message, int progress);

        /**
         * 消息发送被取消的回调方法。
         *
         * @param message 数据库中之前存储的消息实体
         */
        void onCanceled(Message message);
    }

    /**
     * Like ISendMediaMessageCallback, except that onAttached also supplies a MediaMessageUploader.
     * Through the uploader the app reports its own upload's progress, failure, cancellation or
     * finished URI.
     */
    interface ISendMediaMessageCallbackWithUploader {
        /**
         * 消息添加到本地数据库后的回调方法。
         *
         * @param message  之前存储在数据库中的那条消息。
         * @param uploader 上传器。如果不是自动上传，可以手动控制上传进度。
         */
        void onAttached(Message message, MediaMessageUploader uploader);

        /**
         * 消息发送进度更新回调方法。
         *
         * @param message  数据库中之前存储的消息实体
         * @param progress 当前进度（0-100）
         */
        void onProgress(Message message, int progress);

        /**
         * 消息发送成功的回调方法。
         *
         * @param message 数据库中之前存储的消息实体
         */
        void onSuccess(Message message);


        /**
         * 消息发送失败的回调方法。
         *
         * @param message  数据库中之前存储的消息实体
         * @param errorCode 发送消息失败的错误码。
         */
        void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode);

        /**
         * 消息发送被取消的回调方法。
         *
         * @param message 数据库中之前存储的消息实体
         */
        void onCanceled(Message message);
    }

    /**
     * Holds a stored message, its push content and push data, and the app callback. It turns the
     * app's reports about its own upload into callback calls. None of its methods post to the main
     * thread, so the callback runs on whichever thread the app calls from. Only success continues
     * the send.
     */
    class MediaMessageUploader {
        protected Message message;
        protected ISendMediaMessageCallbackWithUploader callbackWithUploader;
        protected String pushContent;
        protected String pushData;

        public MediaMessageUploader(Message message, String pushContent, String pushData, ISendMediaMessageCallbackWithUploader callbackWithUploader) {
            this.callbackWithUploader = callbackWithUploader;
            this.message = message;
            this.pushContent = pushContent;
            this.pushData = pushData;
        }

        public ISendMediaMessageCallbackWithUploader getCallbackWithUploader() {
            return callbackWithUploader;
        }

        public Message getMessage() {
            return message;
        }

        public String getPushContent() {
            return pushContent;
        }

        public String getPushData() {
            return pushData;
        }

        /**
         * progress is passed through unchanged and is not clamped to the 0-100 range described on
         * onProgress. A null callback makes the call do nothing.
         */
        public void update(int progress) {
            if (callbackWithUploader != null) {
                callbackWithUploader.onProgress(message, progress);
            }
        }

        /**
         * Marks the message FAILED on the object and through setMessageSentStatus before telling
         * the app. setMessageSentStatus gets no completion callback, so its outcome is not
         * observed here. The Message the app receives already shows the failed status, and the
         * code reported is RC_MSG_SEND_FAIL.
         */
        public void error() {
            message.setSentStatus(Message.SentStatus.FAILED);
            RongCoreClient.getInstance().setMessageSentStatus(message, null);
            if (callbackWithUploader != null) {
                callbackWithUploader.onError(message, IRongCoreEnum.CoreErrorCode.RC_MSG_SEND_FAIL);
            }
        }

        /**
         * Only notifies the app. Unlike error, it leaves the sent status as it is.
         */
        public void cancel() {
            if (callbackWithUploader != null) {
                callbackWithUploader.onCanceled(message);
            }
        }

        /**
         * A null URI counts as a failure: it is logged and reported as RC_MSG_SEND_FAIL, but
         * unlike error the message is not marked FAILED. Otherwise the content must be a
         * MediaMessageContent, or the cast throws ClassCastException. Its media URL is then set to
         * the uploaded URI, and the send resumes with the stored push content and data.
         */
        public void success(final Uri uploadedUri) {
            if (uploadedUri == null) {
                RLog.e("MediaMessageUploader", "uploadedUri is null.");
                if (callbackWithUploader != null) {
                    callbackWithUploader.onError(message, IRongCoreEnum.CoreErrorCode.RC_MSG_SEND_FAIL);
                }
                return;
            }
            MediaMessageContent content = ((MediaMessageContent) message.getContent());
            content.setMediaUrl(uploadedUri);
            // The inner callback relays only the final outcome. onAttached, onProgress and
            // onCanceled from this send are dropped, while success and error reach
            // callbackWithUploader when it is set.
            RongCoreClient.getInstance().sendMediaMessage(message, pushContent, pushData, new ISendMediaMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    if (callbackWithUploader != null) {
                        callbackWithUploader.onSuccess(message);
                    }
                }

                @Override
                public void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode) {
                    if (callbackWithUploader != null) {
                        callbackWithUploader.onError(message, errorCode);
                    }
                }

                @Override
                public void onProgress(Message message, int progress) {
                }

                @Override
                public void onCanceled(Message message) {
                }
            });
        }
    }


    /**
     * Reports the outcome of downloading one message. Progress, errors and cancellation come with
     * the Message they concern, and there are no posting helpers.
     */
    interface IDownloadMediaMessageCallback {
        /**
         * 消息下载成功的回调方法。
         *
         * @param message 已下载的媒体消息。
         */
        void onSuccess(Message message);

        /**
         * 消息下载进度更新回调方法。
         *
         * @param message  下载的消息实体。
         * @param progress 当前进度（0-100）
         */
        void onProgress(Message message, int progress);

        /**
         * 消息下载失败的回调方法。
         *
         * @param message   下载的消息实体。
         * @param errorCode 下载失败的错误码。
         */
        void onError(Message message, IRongCoreEnum.CoreErrorCode errorCode);

        /**
         * 消息下载取消的回调方法。
         *
         * @param message 下载的消息实体。
         */
        void onCanceled(Message message);
    }

    /**
     * Each uid-taking default drops the uid and calls the matching no-uid method, so implementers
     * need only the five abstract methods. An implementation that must tell downloads apart
     * overrides the uid forms.
     */
    interface IDownloadMediaFileCallback {
        /**
         * 下载文件成功的回调方法。
         */
        void onSuccess();
        default void onSuccess(String uid, String localPath) {
            onSuccess();
        }

        /**
         * 下载进度更新回调方法。
         *
         * @param progress 当前进度（0-100）
         */
        void onProgress(int progress);

        default void onProgress(String uid, int progress) {
            onProgress(progress);
        }

        /**
         * 下载失败的回调方法。
         *
         * @param ErrorCode 下载失败的错误码。
         */
        void onError(IRongCoreEnum.CoreErrorCode ErrorCode);
        default void onError(String uid, IRongCoreEnum.CoreErrorCode code) {
            onError(code);
        }

        /**
         * 下载取消的回调方法。
         */
        void onCanceled();

        default void onCanceled(String uid) {
            onCanceled();
        }

        /**
         * Called with the new name when the downloaded file's name changes. The two-argument
         * default below drops the uid.
         */
        void onFileNameChanged(String filename);

        default void onFileNameChanged(String uid, String filename) {
            onFileNameChanged(filename);
        }
    }

    /**
     * Success returns the found messages and a list of UIDs as two separate lists. As with the
     * ultra-group batch callback, the callback and onFail defaults post to the main thread.
     */
    interface IGetMessagesByUIDsCallback {

        void onSuccess(List<Message> messages, List<String> uids);

        void onError(IRongCoreEnum.CoreErrorCode e);

        /** Posts onSuccess to the main thread. */
        default void callback(final List<Message> messages, final List<String> uids) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess(messages, uids));
        }

        /** Posts onError to the main thread. */
        default void onFail(final IRongCoreEnum.CoreErrorCode e) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(e));
        }
    }

    /**
     * 群组通话相关接口回调
     *
     */
    class DefaultGroupCallSignalCallback extends IGroupCallSignalCallBack.Stub {

        /**
         * Reads ipcCallbackProxy.callback afresh on every call. Unlike DefaultOperationCallback,
         * it never clears that field after delivering, so repeated results all reach the app.
         */
        private io.rong.imlib.ipc.IpcCallbackProxy<GroupCallListener.GroupCallSignalCallBack> ipcCallbackProxy;

        public DefaultGroupCallSignalCallback(io.rong.imlib.ipc.IpcCallbackProxy<GroupCallListener.GroupCallSignalCallBack> ipcCallbackProxy) {
            this.ipcCallbackProxy = ipcCallbackProxy;
        }

        /**
         * Forwards directly, without a main-thread post, so the group-call callback runs on
         * whichever thread invoked this stub.
         */
        @Override
        public void onSuccess(String groupId, String signalInfo) throws RemoteException {
            if (ipcCallbackProxy.callback != null) {
                ipcCallbackProxy.callback.onSuccess(groupId, signalInfo);
            }
        }

        /**
         * Logs the raw code and then converts it with CoreErrorCode.valueOf. When the callback is
         * null, nothing is logged either.
         */
        @Override
        public void onError(int code) throws RemoteException {
            if (ipcCallbackProxy.callback != null) {
                RLog.e("GroupCallSignalCallBack", "error code:" + code);
                ipcCallbackProxy.callback.onError(IRongCoreEnum.CoreErrorCode.valueOf(code));
            }
        }
    }

    /**
     * Receives incoming call signals over Binder and passes each map unchanged to the app listener
     * if one is set. The listener runs on the invoking thread, and the field is never cleared.
     */
    class DefaultGroupCallSignalListener extends IGroupCallSignalListener.Stub {

        private io.rong.imlib.ipc.IpcCallbackProxy<GroupCallListener.GroupCallSignalListener> ipcCallbackProxy;

        public DefaultGroupCallSignalListener(io.rong.imlib.ipc.IpcCallbackProxy<GroupCallListener.GroupCallSignalListener> ipcCallbackProxy) {
            this.ipcCallbackProxy = ipcCallbackProxy;
        }

        @Override
        public void onCallSignalReceived(Map msg) throws RemoteException {
            if (ipcCallbackProxy.callback != null) {
                ipcCallbackProxy.callback.onCallSignalReceived(msg);
            }
        }
    }

    /**
     * One-shot bridge from IOperationCallback to an OperationCallback. The first onComplete or
     * onFailure forwards to the callback's posting helper, then sets the proxy's callback to null.
     * Any later call on this stub, or on another stub sharing the same proxy, then does nothing.
     */
    class DefaultOperationCallback extends IOperationCallback.Stub {

        private io.rong.imlib.ipc.IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy;

        public DefaultOperationCallback(io.rong.imlib.ipc.IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy) {
            this.ipcCallbackProxy = ipcCallbackProxy;
        }

        /**
         * Convenience constructor that wraps the callback in a new IpcCallbackProxy used only by
         * this stub.
         */
        public DefaultOperationCallback(IRongCoreCallback.OperationCallback callback) {
            this(new io.rong.imlib.ipc.IpcCallbackProxy<>(callback));
        }

        @Override
        public void onComplete() throws android.os.RemoteException {
            if (ipcCallbackProxy.callback != null) {
                ipcCallbackProxy.callback.onCallback();
                // Cleared only after the forward, so that a second completion or failure from the
                // remote side is ignored and the proxy no longer refers to the app callback.
                ipcCallbackProxy.callback = null;
            }
        }

        @Override
        public void onFailure(final int code) throws android.os.RemoteException {
            if (ipcCallbackProxy.callback != null) {
                // The int code is handed on unconverted. OperationCallback's onFail turns it into
                // a CoreErrorCode on the main thread.
                ipcCallbackProxy.callback.onFail(code);
                ipcCallbackProxy.callback = null;
            }
        }
    }

    /**
     * Follows the same one-shot rule as DefaultOperationCallback, for the chat-room interface. The
     * code and RemoteModelWrap given to onComplete are not used, so the app only learns that the
     * call succeeded.
     */
    class DefaultResultCallback extends IChatRoomOperationCallback.Stub {

        private io.rong.imlib.ipc.IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy;

        public DefaultResultCallback(io.rong.imlib.ipc.IpcCallbackProxy<IRongCoreCallback.OperationCallback> ipcCallbackProxy) {
            this.ipcCallbackProxy = ipcCallbackProxy;
        }

        @Override
        public void onComplete(int code, RemoteModelWrap model) throws android.os.RemoteException {
            if (ipcCallbackProxy.callback != null) {
                ipcCallbackProxy.callback.onCallback();
                ipcCallbackProxy.callback = null;
            }
        }

        @Override
        public void onFailure(final int code) throws android.os.RemoteException {
            if (ipcCallbackProxy.callback != null) {
                ipcCallbackProxy.callback.onFail(code);
                ipcCallbackProxy.callback = null;
            }
        }
    }

    /** Two-value form of ResultCallback with the same main-thread posting. */
    abstract class ExResultCallback<T, V> {
        public abstract void onSuccess(T t, V v);

        public abstract void onError(IRongCoreEnum.CoreErrorCode errorCode);

        /**
         * The int is converted through CoreErrorCode.valueOf inside the lambda, so the conversion
         * also runs on the main thread.
         */
        public void onFail(final int errorCode) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode)));
        }

        public void onFail(final IRongCoreEnum.CoreErrorCode coreErrorCode) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(coreErrorCode));
        }

        public void onCallback(final T t, final V v) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess(t, v));
        }
    }

    /**
     * Result of a user profile update. On failure, errorKey names the rejected profile field. The
     * default methods post to the main thread.
     */
    interface UpdateUserProfileCallback {
        void onSuccess();

        void onError(int errorCode, String errorKey);

        /**
         * Turns the enum into its int with getValue, so implementers only write the int form. The
         * enum onFail below reaches onError(int, errorKey) through this default.
         */
        default void onError(IRongCoreEnum.CoreErrorCode errorCode, String errorKey) {
            onError(errorCode.getValue(), errorKey);
        }

        default void onCallback() {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess());
        }

        default void onFail(final int errorCode, final String errorKey) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(errorCode, errorKey));
        }

        default void onFail(final IRongCoreEnum.CoreErrorCode errorCode, final String errorKey) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(errorCode, errorKey));
        }
    }

    /**
     * Result of an operation the server examines. On failure, errorData lists the rejected fields.
     * The default methods post to the main thread.
     */
    interface ExamineOperationCallback {
        void onSuccess();

        void onError(IRongCoreEnum.CoreErrorCode errorCode, List<String> errorData);

        default void onCallback() {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess());
        }

        /**
         * Only an int failure form exists. The code is converted with CoreErrorCode.valueOf on the
         * main thread, and the list is passed on as given; DefaultExamineCallback never passes
         * null here.
         */
        default void onFail(final int errorCode, final List<String> errorData) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode), errorData));
        }
    }

    /**
     * Result of a subscribe request. On failure, t carries the failed items. The default methods
     * post to the main thread.
     */
    interface SubscribeEventCallback<T> {
        void onSuccess();

        void onError(int errorCode, T t);

        /**
         * As in UpdateUserProfileCallback, the enum form maps to the int form through getValue.
         * onFail(CoreErrorCode, t) therefore ends in onError(int, t).
         */
        default void onError(IRongCoreEnum.CoreErrorCode errorCode, T t) {
            onError(errorCode.getValue(), t);
        }

        default void onCallback() {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess());
        }

        default void onFail(final int errorCode, final T t) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(errorCode, t));
        }

        default void onFail(final IRongCoreEnum.CoreErrorCode errorCode, final T t) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(errorCode, t));
        }
    }

    /**
     * Result of creating a group. processCode tells whether the group was created at once or
     * awaits approval. The default methods post to the main thread.
     */
    interface CreateGroupCallback {
        void onSuccess(IRongCoreEnum.CoreErrorCode processCode);

        void onError(IRongCoreEnum.CoreErrorCode errorCode, String errorData);

        /**
         * The process code comes with success but is still converted through CoreErrorCode.valueOf
         * on the main thread, so onSuccess receives it as an enum value.
         */
        default void onCallback(final int processCode) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess(IRongCoreEnum.CoreErrorCode.valueOf(processCode)));
        }

        /**
         * errorData is a single string here. DefaultExamineCallback fills it with the first entry
         * of its list, or null when the list is empty.
         */
        default void onFail(final int errorCode, final String errorData) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode), errorData));
        }

        default void onFail(final IRongCoreEnum.CoreErrorCode errorCode, final String errorData) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(errorCode, errorData));
        }
    }

    /** CreateGroupCallback for the examined form: errorData lists the rejected fields. */
    interface ExamineCreateGroupCallback {
        void onSuccess(IRongCoreEnum.CoreErrorCode processCode);

        void onError(IRongCoreEnum.CoreErrorCode errorCode, List<String> errorData);

        /**
         * Converts the process code the same way as CreateGroupCallback, but failures keep the
         * full list of rejected fields.
         */
        default void onCallback(final int processCode) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess(IRongCoreEnum.CoreErrorCode.valueOf(processCode)));
        }

        default void onFail(final int errorCode, final List<String> errorData) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode), errorData));
        }
    }

    /**
     * Operation callback whose error carries extra data. The default methods post to the main
     * thread.
     */
    interface OperationCallbackEx<T> {
        void onSuccess();

        void onError(IRongCoreEnum.CoreErrorCode errorCode, T errorData);

        default void onCallback() {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess());
        }

        /**
         * DefaultExamineCallback uses this with T as String, passing the first error entry or
         * null.
         */
        default void onFail(final int errorCode, final T errorData) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode), errorData));
        }

        default void onFail(final IRongCoreEnum.CoreErrorCode errorCode, final T errorData) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(errorCode, errorData));
        }
    }

    /** Result of a paged query. The default methods post to the main thread. */
    interface PageResultCallback<T> {
        void onSuccess(PagingQueryResult<T> result);

        void onError(IRongCoreEnum.CoreErrorCode errorCode);

        /**
         * The page object is passed to onSuccess as received, without copying.
         */
        default void onCallback(final PagingQueryResult<T> result) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onSuccess(result));
        }

        default void onFail(final int errorCode) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(IRongCoreEnum.CoreErrorCode.valueOf(errorCode)));
        }

        default void onFail(final IRongCoreEnum.CoreErrorCode errorCode) {
            ExecutorFactory.getInstance().getMainHandler().post(() -> onError(errorCode));
        }
    }

    /**
     * Binder side of the examined operations (and of their plain forms). It wraps exactly one app
     * callback. Success calls its onCallback, with the process code where the callback takes one.
     * Failure calls its onFail; callbacks that take a single error string get the first entry of
     * the list, or null.
     */
    class DefaultExamineCallback extends IExamineCallback.Stub {
        /**
         * onComplete and onFail test these fields in declaration order and use the first non-null
         * one. If the constructor received null, all six stay null and both methods do nothing.
         */
        private ExamineOperationCallback examineCallback;
        private ExamineCreateGroupCallback examineCreateGroupCallback;
        private CreateGroupCallback createGroupCallback;
        private UpdateUserProfileCallback updateUserProfileCallback;
        private OperationCallbackEx<String> operationCallbackEx;
        private OperationCallback operationCallback;

        public DefaultExamineCallback(ExamineOperationCallback callback) {
            this.examineCallback = callback;
        }

        public DefaultExamineCallback(ExamineCreateGroupCallback callback) {
            this.examineCreateGroupCallback = callback;
        }

        public DefaultExamineCallback(CreateGroupCallback callback) {
            this.createGroupCallback = callback;
        }

        public DefaultExamineCallback(UpdateUserProfileCallback callback) {
            this.updateUserProfileCallback = callback;
        }

        public DefaultExamineCallback(OperationCallbackEx<String> callback) {
            this.operationCallbackEx = callback;
        }

        public DefaultExamineCallback(OperationCallback callback) {
            this.operationCallback = callback;
        }

        /**
         * With a CreateGroupCallback or ExamineCreateGroupCallback, processCode is forwarded and
         * becomes a CoreErrorCode on the main thread. With any of the other four callback kinds,
         * processCode is dropped.
         */
        @Override
        public void onComplete(int processCode) {
            if (examineCallback != null) {
                examineCallback.onCallback();
            } else if (examineCreateGroupCallback != null) {
                examineCreateGroupCallback.onCallback(processCode);
            } else if (createGroupCallback != null) {
                createGroupCallback.onCallback(processCode);
            } else if (updateUserProfileCallback != null) {
                updateUserProfileCallback.onCallback();
            } else if (operationCallbackEx != null) {
                operationCallbackEx.onCallback();
            } else if (operationCallback != null) {
                operationCallback.onCallback();
            }
        }

        /**
         * Binder entry point that delegates to the public onFail, so a direct call to onFail has
         * the same effect as a remote failure.
         */
        @Override
        public void onFailure(int errorCode, List<String> errorData) {
            onFail(errorCode, errorData);
        }

        public void onFail(int errorCode, List<String> errorData) {
            // A null list becomes an empty one, so the list-taking callbacks never receive null
            // and first falls back to null.
            if (errorData == null) {
                errorData = Collections.emptyList();
            }
            // For example, errorData ["name", "portrait"] gives first = "name". An
            // ExamineOperationCallback receives both entries, while a CreateGroupCallback receives
            // only "name". An empty list gives first = null.
            String first = errorData.isEmpty() ? null : errorData.get(0);
            if (examineCallback != null) {
                examineCallback.onFail(errorCode, errorData);
            } else if (examineCreateGroupCallback != null) {
                examineCreateGroupCallback.onFail(errorCode, errorData);
            } else if (createGroupCallback != null) {
                createGroupCallback.onFail(errorCode, first);
            } else if (updateUserProfileCallback != null) {
                updateUserProfileCallback.onFail(errorCode, first);
            } else if (operationCallbackEx != null) {
                operationCallbackEx.onFail(errorCode, first);
            } else if (operationCallback != null) {
                // OperationCallback takes only the code, so errorData is dropped on this path.
                operationCallback.onFail(errorCode);
            }
        }
    }

    /**
     * Binder side of operations that answer with a process code. A ResultCallback receives the
     * code as a CoreErrorCode; an OperationCallback only learns of success. Failures go to onFail.
     */
    class DefaultOperationCallbackEx extends IOperationCallbackEx.Stub {
        /**
         * Each constructor sets one of these two fields. resultCallback is checked first in both
         * methods, and if both are null, calls are ignored.
         */
        private ResultCallback<IRongCoreEnum.CoreErrorCode> resultCallback;
        private OperationCallback operationCallback;

        public DefaultOperationCallbackEx(ResultCallback<IRongCoreEnum.CoreErrorCode> callback) {
            this.resultCallback = callback;
        }

        public DefaultOperationCallbackEx(OperationCallback callback) {
            this.operationCallback = callback;
        }

        @Override
        public void onComplete(int processCode) {
            if (resultCallback != null) {
                // On this path the process code reaches the ResultCallback as a success value,
                // converted to CoreErrorCode on the main thread. The OperationCallback path drops
                // it.
                resultCallback.onCallback(IRongCoreEnum.CoreErrorCode.valueOf(processCode));
            } else if (operationCallback != null) {
                operationCallback.onCallback();
            }
        }

        /**
         * Neither path forwards errorData, so only the int code reaches the app.
         */
        @Override
        public void onFailure(int errorCode, String errorData) {
            if (resultCallback != null) {
                resultCallback.onFail(errorCode);
            } else if (operationCallback != null) {
                operationCallback.onFail(errorCode);
            }
        }
    }

    /** Binder side of a paged query: the page goes to onCallback, a failure to onFail. */
    class DefaultPageResultCallback<T> extends IPageResultCallback.Stub {
        /**
         * May be null, in which case both Binder calls are ignored.
         */
        private final PageResultCallback<T> callback;

        public DefaultPageResultCallback(PageResultCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onComplete(PagingQueryResult result) {
            if (callback != null) {
                // The Binder call carries a raw PagingQueryResult, and this unchecked cast does
                // not check item types. A mismatch appears as a ClassCastException only where the
                // app reads an element as T.
                callback.onCallback((PagingQueryResult<T>) result);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (callback != null) {
                // The raw code is converted to CoreErrorCode by the callback's default onFail on
                // the main thread.
                callback.onFail(errorCode);
            }
        }
    }
}
