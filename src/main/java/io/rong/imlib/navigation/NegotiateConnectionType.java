package io.rong.imlib.navigation;

/**
 * * Negotiate connections
 * * //分配网络类型
 * CONN_RTMP = 1,
 * CONN_TLS = 2,
 * CONN_RPP = 3,
 * CONN_QUIC = 4,
 */

public enum NegotiateConnectionType {
    /**
     * The numeric codes are sent comma-joined in the negotiate header. Only RTMP and TLS are sent
     * there.
     */
    CONN_RTMP(1),
    CONN_TLS(2),
    CONN_RPP(3),
    CONN_QUIC(4);

    private int type;

    NegotiateConnectionType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** There is no QUIC transport. */
    public static boolean canSupportQuic() {
        return false;
    }
}
