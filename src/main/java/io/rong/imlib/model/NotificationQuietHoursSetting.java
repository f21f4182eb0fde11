/*
 * Holds one quiet-hours setting for push notifications: a start time string, a span in minutes
 * from that start, a time zone, and a level from IRongCoreEnum. It is filled through the
 * constructors or setters and travels as a Parcelable. The level crosses the parcel as its integer
 * value rather than its ordinal.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.IRongCoreEnum;

/**
 * 通知免打扰时间设置
 */
public class NotificationQuietHoursSetting implements Parcelable {
    /**
     * 开始时间
     */
    private String startTime;
    /**
     * 从开始时间起的分钟数
     */
    private int spanMinutes;
    /**
     * 时区
     */
    private String timeZone;
    /**
     * 设置级别
     */
    private IRongCoreEnum.PushNotificationQuietHoursLevel level;

    /**
     * 空构造方法
     */
    public NotificationQuietHoursSetting() {
    }

    /**
     * 构造
     *
     * @param startTime   开始时间
     * @param spanMinutes 从开时间起的分钟数
     */
    public NotificationQuietHoursSetting(String startTime, int spanMinutes, String timeZone, IRongCoreEnum.PushNotificationQuietHoursLevel level) {
        // Stores the values as given; no check is made on the start time format or the span.
        this.startTime = startTime;
        this.spanMinutes = spanMinutes;
        this.timeZone = timeZone;
        this.level = level;
    }

    /**
     * Reads back in writeToParcel's order: startTime, spanMinutes, timeZone, then the level's
     * integer value.
     */
    protected NotificationQuietHoursSetting(Parcel in) {
        startTime = in.readString();
        spanMinutes = in.readInt();
        timeZone = in.readString();
        int levelValue = in.readInt();
        // The integer is turned back into an enum constant through
        // PushNotificationQuietHoursLevel.setValue, the counterpart of getValue in writeToParcel.
        this.level = IRongCoreEnum.PushNotificationQuietHoursLevel.setValue(levelValue);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startTime);
        dest.writeInt(spanMinutes);
        dest.writeString(timeZone);
        // A null level is written as NONE's value, so after a round trip the level is whatever
        // setValue returns for that value, not null.
        dest.writeInt(level == null ? IRongCoreEnum.PushNotificationQuietHoursLevel.NONE.getValue() : level.getValue());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild instances and arrays from a Parcel, delegating to the protected
     * constructor.
     */
    public static final Creator<NotificationQuietHoursSetting> CREATOR = new Creator<NotificationQuietHoursSetting>() {
        @Override
        public NotificationQuietHoursSetting createFromParcel(Parcel in) {
            return new NotificationQuietHoursSetting(in);
        }

        @Override
        public NotificationQuietHoursSetting[] newArray(int size) {
            return new NotificationQuietHoursSetting[size];
        }
    };

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getSpanMinutes() {
        return spanMinutes;
    }

    public void setSpanMinutes(int spanMinutes) {
        this.spanMinutes = spanMinutes;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public IRongCoreEnum.PushNotificationQuietHoursLevel getLevel() {
        return level;
    }

    public void setLevel(IRongCoreEnum.PushNotificationQuietHoursLevel level) {
        this.level = level;
    }

    @Override
    public String toString() {
        return "NotificationQuietHoursSetting{" +
                "startTime='" + startTime + '\'' +
                ", spanMinutes=" + spanMinutes +
                ", timeZone='" + timeZone + '\'' +
                ", level=" + level +
                '}';
    }
}
