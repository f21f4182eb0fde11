package io.rong.imlib.listener;

import io.rong.imlib.model.SubscribeInfoEvent;

import java.util.List;

/** Receives changes of the events the current user has subscribed to. */
public interface OnSubscribeEventListener {

    /**
     * The subscribed events changed.
     *
     * @param subscribeEvents one entry per user whose events changed
     */
    void onEventChange(List<SubscribeInfoEvent> subscribeEvents);
}
