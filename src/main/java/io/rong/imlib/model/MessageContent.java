package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Base of every message content. A subclass carries an {@link io.rong.imlib.MessageTag}, a public
 * (byte[]) constructor that reads the JSON made by {@link #encode()}, a (Parcel) constructor and a
 * static CREATOR, so that it can be rebuilt from its object name or parcelled polymorphically.
 */
public abstract class MessageContent implements Parcelable {

    /** Seconds the content lasts once its receiver begins to read it; 0 when it does not burn after reading. */
    private long destructTime;

    /** The content as JSON bytes (UTF-8). */
    public abstract byte[] encode();

    public boolean isDestruct() {
        return destructTime > 0;
    }

    public long getDestructTime() {
        return destructTime;
    }

    public void setDestructTime(long destructTime) {
        this.destructTime = destructTime;
    }
}
