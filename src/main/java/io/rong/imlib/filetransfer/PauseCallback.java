/*
 * Result of a pause: onPaused with the transfer's tag, or onError with a code.
 */
package io.rong.imlib.filetransfer;

public interface PauseCallback {
    void onPaused(String tag);

    void onError(int code);
}
