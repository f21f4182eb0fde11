package io.rong.imlib.filetransfer.upload;

import io.rong.imlib.filetransfer.FtConst;

/** One storage platform of the navigation answer: its host, its place in the order and its type. */
public class FilePlatformInfo {
    private final String host;
    private final String order;
    private final FtConst.ServiceType type;

    public FilePlatformInfo(String host, String order, FtConst.ServiceType type) {
        this.host = host;
        this.order = order;
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public String getOrder() {
        return order;
    }

    public FtConst.ServiceType getType() {
        return type;
    }
}
