package io.rong.imlib.ipc;

/**
 * Holds an app callback for a binder callback. The binder side sets the field to null once it has
 * delivered a final result, so later events reach no one.
 */
public class IpcCallbackProxy<T> {
    public T callback;

    public IpcCallbackProxy(T callback) {
        this.callback = callback;
    }
}
