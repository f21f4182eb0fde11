package io.rong.common.utils;

import java.util.UUID;

/** The log session id: one per process, made when first asked for. */
public class SessionUtils {

    private static final String SESSION_ID = UUID.randomUUID().toString().replace("-", "");

    private SessionUtils() {}

    public static String getSessionId() {
        return SESSION_ID;
    }
}
