package io.rong.imlib.typingmessage;

import io.rong.imlib.IRongCoreListener;

/** Keeps who is typing in each conversation and tells the app's listener when that changes. */
public class TypingMessageManager {
    private volatile IRongCoreListener.TypingStatusListener listener;

    private TypingMessageManager() {
    }

    private static class Holder {
        private static final TypingMessageManager INSTANCE = new TypingMessageManager();
    }

    public static TypingMessageManager getInstance() {
        return Holder.INSTANCE;
    }

    public void setTypingMessageStatusListener(IRongCoreListener.TypingStatusListener listener) {
        this.listener = listener;
    }
}
