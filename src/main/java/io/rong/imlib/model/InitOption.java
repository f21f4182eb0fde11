/*
 * Holds client start-up settings that only InitOption.Builder can fill in, since the constructor
 * and setters are private. The defaults are push on, isMainProcess null, area BJ and no custom
 * server addresses. build returns the same instance the builder has been changing, so calls made
 * on the builder after build still alter it.
 */
package io.rong.imlib.model;

public class InitOption {

    /**
     * Data center the client connects to; it picks the built-in server addresses.
     */
    public enum AreaCode {
        BJ(1),
        SG(2),
        NA(3),
        SG_B(4),
        SG_A(5),
        SA(6);

        private final int value;

        AreaCode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Returns null for an unknown value. */
        public static AreaCode valueOf(int value) {
            // Linear scan over the six constants: for example, 4 gives SG_B, while 0 or 7 gives
            // null, so callers must check for null.
            for (AreaCode code : values()) {
                if (code.value == value) {
                    return code;
                }
            }
            return null;
        }
    }

    private InitOption() {
    }

    private boolean enablePush = true;
    /**
     * A boxed Boolean: null is both its default and a value the builder can set, distinct from
     * true and false.
     */
    private Boolean isMainProcess = null;
    private AreaCode areaCode = AreaCode.BJ;
    /** Navigation server addresses set by the app, separated by ";"; null if not set. */
    private String naviServer;
    /**
     * Like naviServer, this stays null until the builder sets it; the same holds for logServer.
     */
    private String statisticServer;
    private String logServer;

    public boolean isEnablePush() {
        return enablePush;
    }

    private void setEnablePush(boolean enablePush) {
        this.enablePush = enablePush;
    }

    /**
     * May return null, and unboxing that straight into a boolean would throw.
     */
    public Boolean isMainProcess() {
        return isMainProcess;
    }

    private void setMainProcess(Boolean mainProcess) {
        isMainProcess = mainProcess;
    }

    public AreaCode getAreaCode() {
        return areaCode;
    }

    public String getNaviServer() {
        return naviServer;
    }

    public String getStatisticServer() {
        return statisticServer;
    }

    public String getLogServer() {
        return logServer;
    }

    @Override
    public String toString() {
        // Prints every field, with null ones shown as "null" by string concatenation.
        return "InitOption{" +
                "enablePush=" + enablePush +
                ", isMainProcess=" + isMainProcess +
                ", areaCode=" + areaCode +
                ", naviServer=" + naviServer +
                ", statisticServer=" + statisticServer +
                ", logServer=" + logServer +
                '}';
    }

    public static class Builder {
        private final InitOption mInitOption;

        public Builder() {
            mInitOption = new InitOption();
        }

        public Builder enablePush(boolean enablePush) {
            mInitOption.setEnablePush(enablePush);
            return this;
        }

        public Builder setMainProcess(Boolean isMainProcess) {
            mInitOption.setMainProcess(isMainProcess);
            return this;
        }

        public Builder setAreaCode(AreaCode areaCode) {
            // Sets the field directly, so passing null is accepted and getAreaCode then returns
            // null instead of the BJ default.
            mInitOption.areaCode = areaCode;
            return this;
        }

        public Builder setNaviServer(String naviServer) {
            mInitOption.naviServer = naviServer;
            return this;
        }

        public Builder setStatisticServer(String statisticServer) {
            mInitOption.statisticServer = statisticServer;
            return this;
        }

        public Builder setLogServer(String logServer) {
            mInitOption.logServer = logServer;
            return this;
        }

        /**
         * No copy is made, so keep one Builder per InitOption.
         */
        public InitOption build() {
            return mInitOption;
        }
    }
}
