/*
 * Tracks which users are typing in each conversation and tells one registered listener, on the
 * main thread, whenever that set changes. onTyping records or replaces a user's status, sends a
 * notification and posts a delayed removal. The removal succeeds only if that same status object
 * is still current, so typing again restarts the timeout. The state is a concurrent map from a
 * "type|target" key to an insertion-ordered map, and each inner map is guarded by synchronizing on
 * itself.
 */
package io.rong.imlib.typingmessage;

import io.rong.imlib.common.ExecutorFactory;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps who is typing in each conversation and tells the app's listener when that changes. */
public class TypingMessageManager {
    /** How long a typing status lasts unless the user types again, in milliseconds. */
    private static final long TYPING_INTERVAL = 6000;

    private volatile IRongCoreListener.TypingStatusListener listener;
    /**
     * The outer map is concurrent, but the inner LinkedHashMaps are not, so every access to an
     * inner map happens inside synchronized(users).
     */
    private final Map<String, Map<String, TypingStatus>> typing = new ConcurrentHashMap<>();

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

    private static String key(Conversation.ConversationType type, String targetId) {
        // For example, a type value of 1 and a target of "abc" give the key "1|abc".
        return type.getValue() + "|" + targetId;
    }

    /** The users typing in the conversation now, in the order they started. */
    public Collection<TypingStatus> getTypingUserListFromConversation(Conversation.ConversationType type, String targetId) {
        Map<String, TypingStatus> users = typing.get(key(type, targetId));
        if (users == null) {
            return new ArrayList<>();
        }
        synchronized (users) {
            // Returns a copy, so the listener and other callers can iterate it while onTyping
            // keeps changing the map.
            return new ArrayList<>(users.values());
        }
    }

    /** A user of the conversation types; the status ends after the interval unless it types again. */
    public void onTyping(final Conversation.ConversationType type, final String targetId, final String userId,
            String typingContentType, long sentTime) {
        final TypingStatus status = new TypingStatus(userId, typingContentType, sentTime);
        final Map<String, TypingStatus> users = typing.computeIfAbsent(key(type, targetId), k -> new LinkedHashMap<>());
        synchronized (users) {
            // Putting an existing key keeps that key's original position in a LinkedHashMap, so a
            // user who types again keeps their place in the order.
            users.put(userId, status);
        }
        notifyChanged(type, targetId);
        ExecutorFactory.getInstance().getMainHandler().postDelayed(() -> {
            boolean ended;
            synchronized (users) {
                // The two-argument remove deletes the entry only if it still maps to this status.
                // For example, with typing at 0s and again at 4s, the timer at 6s finds the newer
                // status and does nothing, and the timer at 10s removes it.
                ended = users.remove(userId, status);
            }
            if (ended) {
                notifyChanged(type, targetId);
            }
        }, TYPING_INTERVAL);
    }

    private void notifyChanged(final Conversation.ConversationType type, final String targetId) {
        // The snapshot is taken now, so the listener sees the set as it was at this change even if
        // later changes land before the post runs.
        final Collection<TypingStatus> users = getTypingUserListFromConversation(type, targetId);
        ExecutorFactory.getInstance().getMainHandler().post(() -> {
            // The listener is read once into a local variable, so a concurrent set to null between
            // the check and the call cannot cause a NullPointerException.
            IRongCoreListener.TypingStatusListener current = listener;
            if (current != null) {
                current.onTypingStatusChanged(type, targetId, users);
            }
        });
    }
}
