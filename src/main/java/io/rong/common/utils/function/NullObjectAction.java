package io.rong.common.utils.function;

/**
 * An action run on a value that is present. An exception thrown by doSomeAction goes to onError.
 */
public abstract class NullObjectAction<T> {

    public abstract void doSomeAction(T t) throws Exception;

    /** Does nothing by default. */
    public void onError(Exception e) {}
}
