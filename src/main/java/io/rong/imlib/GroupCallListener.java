package io.rong.imlib;

import java.util.Map;

/** App-side callbacks for group call signalling. */
public interface GroupCallListener {

    /** Result of sending a group call signal. */
    interface GroupCallSignalCallBack {
        void onSuccess(String groupId, String signalInfo);

        void onError(IRongCoreEnum.CoreErrorCode errorCode);
    }

    /** Receives group call signals. */
    interface GroupCallSignalListener {
        void onCallSignalReceived(Map message);
    }
}
