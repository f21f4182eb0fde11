package io.rong.imlib.model;

/**
 * A conversation found by a keyword search, and how many of its messages matched.
 */
public class SearchConversationResult {
}
