package io.rong.common.utils.optional;

import io.rong.common.utils.function.NullObjectAction;

/**
 * A value that may be absent. ifSome runs an action on a present value, ifNone runs a task on an
 * absent one; both return this so the two can be chained.
 */
public final class Option<T> {
    private final T value;

    private Option(T value) {
        this.value = value;
    }

    public static <T> Option<T> ofObj(T value) {
        return new Option<>(value);
    }

    /** Runs the action if a value is present; an exception from it goes to action.onError. */
    public Option<T> ifSome(NullObjectAction<T> action) {
        if (value != null && action != null) {
            try {
                action.doSomeAction(value);
            } catch (Exception e) {
                action.onError(e);
            }
        }
        return this;
    }

    /** Runs the task if no value is present. */
    public Option<T> ifNone(Runnable task) {
        if (value == null && task != null) {
            task.run();
        }
        return this;
    }
}
