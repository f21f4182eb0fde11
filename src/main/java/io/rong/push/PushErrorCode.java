/*
 * Lists push failure reasons, each with a numeric code and a short English message. PushManager
 * passes getCode values to onErrorResponse, such as -3 for a type with no channel and 10001 for a
 * registration that threw.
 */
package io.rong.push;

/** Why a registration or a token report failed. */
public enum PushErrorCode {
    UNKNOWN(-1, "unknown error"),
    IO_EXCEPTION(-2, "io exception"),
    NOT_SUPPORT_BY_OFFICIAL_PUSH(-3, "not supported by the official push of this device"),
    TOKEN_REPORT_SERVER_IS_NULL(-4, "token report server is null"),
    CONNECT_EXCEPTION(-5, "connect exception"),
    NOT_REGISTER_IN_ADMIN(10000, "push not registered for this app"),
    PARAMETER_ERROR(10001, "parameter error");

    private final int code;
    private final String msg;

    PushErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
