package io.rong.imlib.model;

/**
 * Hardware resources that a module may be asked to give up.
 */
public class HardwareResource {

    /**
     * The kind of resource asked for.
     */
    public enum ResourceType {
        VIDEO,
        AUDIO
    }
}
