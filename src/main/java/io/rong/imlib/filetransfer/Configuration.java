/*
 * Builds an immutable pair of connection and read time-outs. The Builder starts at 30 and 60
 * seconds and accepts any int without checks.
 */
package io.rong.imlib.filetransfer;

/** Time-outs of a transfer, in seconds. */
public class Configuration {
    private final int connectTimeout;
    private final int readTimeout;

    private Configuration(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public static class Builder {
        private int connectTimeout = 30;
        private int readTimeout = 60;

        /**
         * Overrides the 30-second default. Calls chain, and the last value set before build wins.
         */
        public Builder connectTimeout(int seconds) {
            connectTimeout = seconds;
            return this;
        }

        public Builder readTimeout(int seconds) {
            readTimeout = seconds;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
