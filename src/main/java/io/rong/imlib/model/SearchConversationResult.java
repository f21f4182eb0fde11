package io.rong.imlib.model;

/**
 * A conversation found by a keyword search, and how many of its messages matched.
 */
public class SearchConversationResult {
    private Conversation conversation;
    private int matchCount;

    /** The conversation that holds the matches. */
    public Conversation getConversation() {
        return conversation;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    /** How many of its messages match. */
    public int getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(int matchCount) {
        this.matchCount = matchCount;
    }
}
