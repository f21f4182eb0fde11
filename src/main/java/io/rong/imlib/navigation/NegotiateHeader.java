package io.rong.imlib.navigation;

/** Entries of the RC-Negotiate header, sent as name=value joined by ";". */
enum NegotiateHeader {
    CONN("conn", "1,2"),
    LOG("log", "1"),
    RTC("rtc", "1");

    private final String name;
    private final String value;

    NegotiateHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
