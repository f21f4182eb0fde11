package io.rong.imlib.model;

/**
 * One chat room key/value change as the native engine reports it. It is the same record as
 * {@link ChatroomKVChangeInfo}.
 */
public class ChatroomStatus extends ChatroomKVChangeInfo {
}
