package io.rong.imlib.navigation;

/** Told the outcome of each navigation fetch. */
public interface NavigationObserver {
    @Deprecated
    void onSuccess(String domain);

    void onSuccess(String domain, String host);

    void onUpdate(String domain);

    void onError(String domain, int errorCode);
}
