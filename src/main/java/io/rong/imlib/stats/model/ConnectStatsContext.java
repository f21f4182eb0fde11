package io.rong.imlib.stats.model;

/** The fields of a connect stats context string, by index. */
enum ConnectStatsContext {
    INDEX_UUID(0),
    INDEX_RETRY_COUNT(1),
    INDEX_REASON(2);

    private final int value;

    ConnectStatsContext(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }

    static int getAllIndexLength() {
        return values().length;
    }
}
