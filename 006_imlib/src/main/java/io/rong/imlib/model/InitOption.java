package io.rong.imlib.model;

/**
 * Built only through Builder. The constructor and setters are private.
 */
public class InitOption {
    private InitOption() {
    }

    /**
     * Push is enabled unless the builder turns it off.
     */
    private boolean enablePush = true;
    /**
     * A boxed Boolean, so null can stand for "not set". It stays null unless the builder is given
     * a value.
     */
    private Boolean isMainProcess = null;

    public boolean isEnablePush() {
        return enablePush;
    }

    private void setEnablePush(boolean enablePush) {
        this.enablePush = enablePush;
    }

    public Boolean isMainProcess() {
        return isMainProcess;
    }

    private void setMainProcess(Boolean mainProcess) {
        isMainProcess = mainProcess;
    }

    @Override
    public String toString() {
        return "InitOption{" +
                "enablePush=" + enablePush +
                ", isMainProcess=" + isMainProcess +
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

        /**
         * Returns the same instance on every call, so builder calls made after build() also change
         * options already returned.
         */
        public InitOption build() {
            return mInitOption;
        }
    }
}
