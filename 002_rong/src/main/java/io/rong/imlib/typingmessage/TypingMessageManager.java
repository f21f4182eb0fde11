package io.rong.imlib.typingmessage;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps who is typing in each conversation and tells the app's listener, on the main looper,
 * whenever that set changes. A typing status lasts {@link #TYPING_EXPIRE_MS} unless renewed.
 */
public class TypingMessageManager {
    private static final long TYPING_EXPIRE_MS = 6000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Conversation key to (user id to status), in arrival order. */
    private final Map<String, LinkedHashMap<String, TypingStatus>> typingMap = new HashMap<>();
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

    /** A copy of the users now typing in the conversation; empty if none. */
    public synchronized Collection<TypingStatus> getTypingUserListFromConversation(
            Conversation.ConversationType type, String targetId) {
        LinkedHashMap<String, TypingStatus> users = typingMap.get(key(type, targetId));
        return users == null ? new ArrayList<TypingStatus>() : new ArrayList<>(users.values());
    }

    /**
     * Records that a user is typing, as told by a received typing status. The entry is dropped
     * after the expiry time unless a newer status for the same user replaces it.
     */
    public void onTypingStatusReceived(final Conversation.ConversationType type, final String targetId,
                                       final String userId, String typingContentType, long sentTime) {
        final TypingStatus status = new TypingStatus(userId, typingContentType, sentTime);
        synchronized (this) {
            String key = key(type, targetId);
            LinkedHashMap<String, TypingStatus> users = typingMap.get(key);
            if (users == null) {
                users = new LinkedHashMap<>();
                typingMap.put(key, users);
            }
            users.put(userId, status);
        }
        notifyChanged(type, targetId);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (remove(type, targetId, userId, status)) {
                    notifyChanged(type, targetId);
                }
            }
        }, TYPING_EXPIRE_MS);
    }

    /** Removes the user's entry only if it is still the given status. */
    private synchronized boolean remove(Conversation.ConversationType type, String targetId,
                                        String userId, TypingStatus status) {
        String key = key(type, targetId);
        LinkedHashMap<String, TypingStatus> users = typingMap.get(key);
        if (users == null || users.get(userId) != status) {
            return false;
        }
        users.remove(userId);
        if (users.isEmpty()) {
            typingMap.remove(key);
        }
        return true;
    }

    private void notifyChanged(final Conversation.ConversationType type, final String targetId) {
        final Collection<TypingStatus> users = getTypingUserListFromConversation(type, targetId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IRongCoreListener.TypingStatusListener current = listener;
                if (current != null) {
                    current.onTypingStatusChanged(type, targetId, users);
                }
            }
        });
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return (type == null ? 0 : type.getValue()) + ";" + targetId;
    }
}
