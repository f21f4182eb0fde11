package io.rong.imlib.model;

import android.text.TextUtils;

/**
 * A proxy through which the client connects: host, port and credentials.
 */
public class RCIMProxy {
    private final String host;
    private final int port;
    private final String userName;
    private final String password;

    public RCIMProxy(String host, int port, String userName, String password) {
        this.host = host;
        this.port = port;
        this.userName = userName;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getUserName() {
        return userName;
    }

    /** A host and a port in 1..65535. */
    public boolean isValid() {
        return !TextUtils.isEmpty(host) && port > 0 && port <= 65535;
    }
}
