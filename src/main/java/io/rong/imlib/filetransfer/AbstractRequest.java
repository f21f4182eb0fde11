package io.rong.imlib.filetransfer;

/** What a Call runs: one HTTP exchange. */
public abstract class AbstractRequest {
    public abstract void sendRequest();
}
