package io.rong.imlib.model;

/**
 * A user's online state on one platform, as the service reports it.
 */
public class UserOnlineStatusInfo {
}
