package io.rong.imlib;

/** Definitions shared by the message query calls. */
public class RongCommonDefine {

    /** Which side of the given message or time a history query reads. */
    public enum GetMessageDirection {
        /** Older messages. */
        FRONT,
        /** Newer messages. */
        BEHIND
    }
}
