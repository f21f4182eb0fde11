package io.rong.imlib.navigation;

import io.rong.imlib.model.CmpData;

import java.util.Objects;

/** A server address with its protocol and weight; a higher weight is tried first. */
public class ServerAddressData extends CmpData {

    public ServerAddressData(String addr, int protocol, int weight) {
        super(addr, protocol, weight);
    }

    /** An empty address of weight 0: below the manual (101) and above the built-in (-1) ones. */
    public static ServerAddressData emptyData() {
        return new ServerAddressData("", 11, 0);
    }

    /** Equal when the address and protocol are; the weight does not count. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServerAddressData)) {
            return false;
        }
        ServerAddressData other = (ServerAddressData) o;
        return protocol == other.protocol && Objects.equals(addr, other.addr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(addr, protocol);
    }
}
