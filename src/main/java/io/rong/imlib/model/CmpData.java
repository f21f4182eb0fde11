/*
 * Mutable holder of an address with protocol and weight integers, set through the three-argument
 * constructor or the public fields and rendered by toString.
 */
package io.rong.imlib.model;

/**
 * 导航mp
 */
public class CmpData {
    public CmpData() {
    }

    public CmpData(String addr,int protocol,int weight) {
        this.addr = addr;
        this.protocol = protocol;
        this.weight = weight;
    }

    public String addr;
    public int    protocol;
    public int    weight;

    @Override
    public String toString() {
        return "CmpData{" +
                "addr='" + addr + '\'' +
                ", protocol=" + protocol +
                ", weight=" + weight +
                '}';
    }
}
