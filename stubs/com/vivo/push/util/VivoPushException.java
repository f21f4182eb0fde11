// Stand-in for the vivo push SDK (outside code): only the members that VivoPush calls.
package com.vivo.push.util;

/** A refusal of the vivo push client. */
public class VivoPushException extends Exception {
    private final int code;

    public VivoPushException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
