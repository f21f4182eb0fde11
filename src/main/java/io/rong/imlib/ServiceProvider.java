package io.rong.imlib;

import io.rong.common.utils.optional.Option;

/** Binds the service that holds the engine and hands out its IHandler. */
public interface ServiceProvider {
    void bindService();

    IHandler getService();

    Option<IHandler> getOption();
}
