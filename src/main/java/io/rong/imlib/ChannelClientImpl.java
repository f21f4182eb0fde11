package io.rong.imlib;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.RemoteModelWrap;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel client, plus the binder adapters that turn the handler's results into calls on the
 * app's IRongCoreCallback types. Each adapter hands a result to onCallback and a failure code to
 * onFail, so the app sees both on the main thread.
 */
public class ChannelClientImpl extends ChannelClient {

    private static final ChannelClientImpl INSTANCE = new ChannelClientImpl();

    private ChannelClientImpl() {}

    public static ChannelClientImpl getInstanceForInterior() {
        return INSTANCE;
    }

    /** The message uids, comma separated; "null" for a null list. */
    public String printMsgUid(List<Message> messages) {
        if (messages == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Message message : messages) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(message == null ? "null" : message.getUId());
        }
        return sb.toString();
    }

    /** The uids, comma separated; "null" for a null list. */
    public String printUid(List<String> uids) {
        if (uids == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String uid : uids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(uid);
        }
        return sb.toString();
    }

    /**
     * A short log form of a message list: the size, then "id:uid" for each message, e.g.
     * "2[5:AB-12,6:AB-13]". A null list gives "null".
     */
    public static String createLogMsgFromMessageList(List<Message> messages) {
        if (messages == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder().append(messages.size()).append('[');
        for (int i = 0; i < messages.size(); i++) {
            Message message = messages.get(i);
            if (i > 0) {
                sb.append(',');
            }
            if (message == null) {
                sb.append("null");
            } else {
                sb.append(message.getMessageId()).append(':').append(message.getUId());
            }
        }
        return sb.append(']').toString();
    }

    /**
     * Collects the batches given to onNext and delivers the whole list on onComplete. The sender
     * may reuse a batch list, so its items are copied.
     */
    public static class ProgressResultCallback<T> extends IProgressResultCallback.Stub {
        private final IRongCoreCallback.ResultCallback<List<T>> callback;
        private final List<T> result = new ArrayList<>();

        public ProgressResultCallback(IRongCoreCallback.ResultCallback<List<T>> callback) {
            this.callback = callback;
        }

        public IRongCoreCallback.ResultCallback<List<T>> getCallback() {
            return callback;
        }

        public List<T> getResult() {
            return result;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onNext(List list) {
            if (list != null) {
                result.addAll(list);
            }
        }

        @Override
        public void onComplete() {
            if (callback != null) {
                callback.onCallback(result);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }
    }

    /** Unwraps the RemoteModelWrap; a null wrap gives a null result. */
    public static class ResultCallback<T> extends IResultCallback.Stub {
        private final IRongCoreCallback.ResultCallback<T> callback;

        public ResultCallback(IRongCoreCallback.ResultCallback<T> callback) {
            this.callback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onComplete(RemoteModelWrap model) {
            if (callback != null) {
                callback.onCallback(model == null ? null : (T) model.getContent());
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }
    }

    public static class BooleanCallback extends IBooleanCallback.Stub {
        private final IRongCoreCallback.ResultCallback<Boolean> callback;

        public BooleanCallback(IRongCoreCallback.ResultCallback<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(boolean value) {
            if (callback != null) {
                callback.onCallback(value);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }
    }

    public static class IntegerCallback extends IIntegerCallback.Stub {
        private final IRongCoreCallback.ResultCallback<Integer> callback;

        public IntegerCallback(IRongCoreCallback.ResultCallback<Integer> callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(int value) {
            if (callback != null) {
                callback.onCallback(value);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (callback != null) {
                callback.onFail(errorCode);
            }
        }
    }
}
