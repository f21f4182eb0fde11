package io.rong.imlib.model;

/**
 * A friend of the current user: id, profile name and portrait, the remark the user gave, and when
 * the friend was added.
 */
public class FriendInfo {
}
