/*
 * Creates one StaticConfig for the process when the class loads, so every caller of
 * getStaticConfig shares and edits the same lists.
 */
package io.rong.imlib.url;

/** Holds the process's static address config. */
public class StaticConfigManager {
    private static final StaticConfigManager INSTANCE = new StaticConfigManager();
    private final StaticConfig staticConfig = new StaticConfig();

    public static StaticConfigManager getInstance() {
        return INSTANCE;
    }

    public StaticConfig getStaticConfig() {
        return staticConfig;
    }
}
