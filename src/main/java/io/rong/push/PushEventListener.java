package io.rong.push;

/** What the app hears from push; set with {@link RongPushClient#setPushEventListener}. */
public interface PushEventListener {
    /**
     * The result of a token report. On success code is 200 and finalType is the channel the server
     * chose, with its token (null for RONG); on failure both are null and code is the error's.
     */
    void onTokenReportResult(PushType reportType, int code, PushType finalType, String finalToken);
}
