package io.rong.imlib.location;

/**
 * Coordinate system of a shared location.
 */
public enum RealTimeLocationType {
    WGS84,
    GCJ02,
    BD09
}
