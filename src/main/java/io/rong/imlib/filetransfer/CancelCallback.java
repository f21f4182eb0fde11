/*
 * Result of a cancel: onCanceled with the transfer's tag, or onError with a code.
 */
package io.rong.imlib.filetransfer;

public interface CancelCallback {
    void onCanceled(String tag);

    void onError(int code);
}
