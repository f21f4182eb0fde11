package io.rong.imlib;

/** Entry point of the channel-level client; the single instance is a ChannelClientImpl. */
public abstract class ChannelClient {

    public static ChannelClient getInstance() {
        return ChannelClientImpl.getInstanceForInterior();
    }
}
