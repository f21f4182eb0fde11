/*
 * Test helper that turns one asynchronous core callback into a blocking result. A test creates an
 * Answer, passes one of its callback factories to the call under test, then waits with get or
 * error. The callback writes the fields and the waiting test reads them, so they are volatile.
 */
package io.rong.imlib;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.PagingQueryResult;

import java.util.List;

/** What one call answered: a value, or an error code. Each method gives a callback of one type. */
class Answer<T> {
    volatile boolean done;
    volatile T value;
    volatile CoreErrorCode error;

    /**
     * done is written after value and error, so once await sees it true, both are already visible.
     */
    private void set(T value, CoreErrorCode error) {
        this.value = value;
        this.error = error;
        done = true;
    }

    /** Waits on the main looper for the answer. */
    Answer<T> await() {
        TestHost.await(() -> done);
        return this;
    }

    /** The value, failing on an error. */
    T get() {
        // A success that carries no value, as from operation(), returns null.
        await();
        if (error != null) {
            throw new AssertionError("answered " + error);
        }
        return value;
    }

    /**
     * Null means the call succeeded.
     */
    CoreErrorCode error() {
        return await().error;
    }

    IRongCoreCallback.ResultCallback<T> result() {
        return new IRongCoreCallback.ResultCallback<T>() {
            @Override
            public void onSuccess(T t) {
                set(t, null);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                set(null, errorCode);
            }
        };
    }

    IRongCoreCallback.OperationCallback operation() {
        return new IRongCoreCallback.OperationCallback() {
            @Override
            public void onSuccess() {
                set(null, null);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                set(null, errorCode);
            }
        };
    }

    <E> IRongCoreCallback.PageResultCallback<E> page() {
        // The cast is unchecked, so this only suits an Answer typed as PagingQueryResult<E>; any
        // other T fails later, where the value is used.
        return new IRongCoreCallback.PageResultCallback<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(PagingQueryResult<E> result) {
                set((T) result, null);
            }

            @Override
            public void onError(CoreErrorCode errorCode) {
                set(null, errorCode);
            }
        };
    }

    /**
     * The error data list is dropped; only the code is recorded.
     */
    IRongCoreCallback.ExamineOperationCallback examine() {
        return new IRongCoreCallback.ExamineOperationCallback() {
            @Override
            public void onSuccess() {
                set(null, null);
            }

            @Override
            public void onError(CoreErrorCode errorCode, List<String> errorData) {
                set(null, errorCode);
            }
        };
    }

    IRongCoreCallback.SubscribeEventCallback<List<String>> subscribe() {
        return new IRongCoreCallback.SubscribeEventCallback<List<String>>() {
            @Override
            public void onSuccess() {
                set(null, null);
            }

            // The int code is mapped through CoreErrorCode.valueOf, and the list of failed entries
            // is dropped.
            @Override
            public void onError(int errorCode, List<String> failed) {
                set(null, CoreErrorCode.valueOf(errorCode));
            }
        };
    }
}
