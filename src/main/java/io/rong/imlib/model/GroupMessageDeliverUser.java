package io.rong.imlib.model;

/**
 * A group member who received a message, and when.
 */
public class GroupMessageDeliverUser {
}
