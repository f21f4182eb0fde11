package io.rong.imlib.model;

import android.text.TextUtils;

/**
 * A proxy through which the client connects: host and port; the credentials are taken and not kept.
 */
public class RCIMProxy {
    private final String host;
    private final int port;

    public RCIMProxy(String host, int port, String userName, String password) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /** A host and a port in 1..65535. */
    public boolean isValid() {
        return !TextUtils.isEmpty(host) && port > 0 && port <= 65535;
    }
}
