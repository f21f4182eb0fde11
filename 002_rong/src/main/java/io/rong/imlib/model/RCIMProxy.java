package io.rong.imlib.model;

/**
 * A proxy through which the client connects: host, port and credentials.
 */
public class RCIMProxy {
}
