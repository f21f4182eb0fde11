package io.rong.push.pushconfig;

import io.rong.push.PushErrorCode;

import java.util.ArrayList;

/** The answer of the push navigation. */
public interface PushNaviObserver {
    void onSuccess(ArrayList<String> addressList);

    void onError(PushErrorCode errorCode, String errorInfo);
}
