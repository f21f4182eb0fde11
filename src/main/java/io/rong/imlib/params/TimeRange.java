/*
 * Holds a pair of millisecond bounds that cannot change after construction, and passes them
 * between Android processes as a Parcel. writeToParcel writes the two longs start first, then end,
 * and the Parcel constructor reads them back in that same order.
 */
package io.rong.imlib.params;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A time span in ms, start and end included.
 */
public class TimeRange implements Parcelable {
    private long startTime;
    private long endTime;

    public TimeRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    /**
     * Reads the longs in the order writeToParcel wrote them. Swapping the order on either side
     * would silently exchange the start and the end.
     */
    protected TimeRange(Parcel in) {
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public static final Creator<TimeRange> CREATOR = new Creator<TimeRange>() {
        @Override
        public TimeRange createFromParcel(Parcel in) {
            return new TimeRange(in);
        }

        @Override
        public TimeRange[] newArray(int size) {
            return new TimeRange[size];
        }
    };

    @Override
    public String toString() {
        return "TimeRange{startTime=" + startTime + ", endTime=" + endTime + '}';
    }
}
