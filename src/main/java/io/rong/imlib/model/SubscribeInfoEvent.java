/*
 * Builds a parcelable snapshot of one user's subscription state. It can be built from a native
 * subscribe event, whose status array becomes a list of per-platform detail entries (optionally
 * padded so every platform except Platform_Other appears). It can also be built from a user
 * profile, which leaves details null. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: type, user id, subscribe time, expiry, detail list, profile. The
 * nested SubscribeEventDetail class uses the same int, long, int layout on both sides.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;
import io.rong.imlib.NativeObject;

import java.util.ArrayList;
import java.util.List;

public class SubscribeInfoEvent implements Parcelable {

    /*
     * 订阅信息详情列表
     * */
    private List<SubscribeEventDetail> details;

    /*
     * 用户 id
     * */
    private String userId;

    /*
     * 获取订阅信息使用订阅类型标识
     * */
    private SubscribeEvent.SubscribeType subscribeType;

    /*
     * 订阅关系生成时间
     * */
    private long subscribeTime;

    /*
     * 订阅关系过期时间，单位为秒
     * */
    private int expiry;

    /*
     * 对应的用户信息，可能为 null
     * */
    private UserProfile userProfile;

    /**
     * 构造函数
     *
     * @param o 传入 SubscribeEvent 对象
     */
    public SubscribeInfoEvent(NativeObject.SubscribeEvent o) {
        // Delegates with complement false, so details contain only the platforms the native status
        // array actually reports.
        this(o,false);
    }

    /**
     * 构造函数
     *
     * @param o 传入 SubscribeEvent 对象
     * @param complement 是否补全信息
     */
    public SubscribeInfoEvent(NativeObject.SubscribeEvent o,boolean complement) {
        // Unpacks every field of the native event into the main constructor, so o must be
        // non-null.
        this(o.getUserId(), o.getSubscribeType(), o.getSubscribeTime(), o.getExpiryTime(), o.getDetails(),complement);
    }

    /**
     * 构造函数
     *
     * @param userId                   用户 id
     * @param subscribeType            订阅类型标识
     * @param subscribeTime            订阅关系生成时间
     * @param expiry                   订阅关系过期时间，单位为秒
     * @param subscribeStatusList      订阅状态表
     * @param complement               是否补全信息
     */
    protected SubscribeInfoEvent(String userId, int subscribeType, long subscribeTime, int expiry, NativeObject.SubscribeStatus[] subscribeStatusList,boolean complement) {
        this.userId = userId;
        // The raw int type is turned into the enum through SubscribeType.valueOf(int), and
        // writeToParcel turns it back through getType().
        this.subscribeType = SubscribeEvent.SubscribeType.valueOf(subscribeType);
        this.subscribeTime = subscribeTime;
        this.expiry = expiry;
        ArrayList<SubscribeEventDetail> list = new ArrayList<>();
        // A null status array yields an empty list rather than null, so objects built through this
        // path always have a non-null details list.
        if (subscribeStatusList != null) {
            for (NativeObject.SubscribeStatus details : subscribeStatusList) {
                list.add(new SubscribeEventDetail(details.getChangeValue(), details.getChangeTime(), details.getPlatform()));
            }
        }

        // Padding appends, after the native entries and in Platform.values() order, one zero entry
        // for each platform except Platform_Other not already present. For example, if the native
        // array reports only one platform, every other non-Other platform gets an entry with event
        // value 0 and change time 0.
        if(complement) {
            // 补全结构中未存在的信息
            for (SubscribeEvent.Platform platform : SubscribeEvent.Platform.values()) {
                if (!platform.equals(SubscribeEvent.Platform.Platform_Other)) {
                    boolean isExist = false;
                    for (SubscribeEventDetail detail : list) {
                        // Only presence is checked, so duplicate native entries for one platform
                        // are kept as they are; the padding adds nothing for a platform that is
                        // already listed.
                        if (platform.equals(detail.getPlatform())) {
                            isExist = true;
                            break;
                        }
                    }
                    if (!isExist) {
                        // The enum is passed as its int value because SubscribeEventDetail
                        // converts it back through Platform.valueOf.
                        list.add(new SubscribeEventDetail(0, 0, platform.getValue()));
                    }
                }
            }
        }
        this.details = list;
    }


    /**
     * 构造函数
     *
     * @param userProfile UserProfile 对象
     */
    public SubscribeInfoEvent(UserProfile userProfile) {
        // userProfile must be non-null. Details stay null and subscribeTime and expiry stay 0,
        // because a profile-only event carries no status entries.
        this.userId = userProfile.getUserId();
        this.subscribeType = SubscribeEvent.SubscribeType.USER_PROFILE;
        this.userProfile = userProfile;
    }


    /**
     * 构造函数
     *
     * @param in 传入 Parcel in
     */
    protected SubscribeInfoEvent(Parcel in) {
        // Read order must stay identical to writeToParcel. Any reordering shifts every later field
        // and corrupts the object.
        this.subscribeType = SubscribeEvent.SubscribeType.valueOf(in.readInt());
        this.userId = in.readString();
        this.subscribeTime = in.readLong();
        this.expiry = in.readInt();
        this.details = in.createTypedArrayList(SubscribeEventDetail.CREATOR);
        this.userProfile = ParcelUtils.readFromParcel(in, UserProfile.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getType() is called without a null check, so subscribeType must be set before the object
        // is parceled.
        dest.writeInt(this.subscribeType.getType());
        dest.writeString(this.userId);
        dest.writeLong(this.subscribeTime);
        dest.writeInt(this.expiry);
        // writeTypedList records a null list as a length of -1, and createTypedArrayList returns
        // null for it, so a profile-only event keeps null details after a round trip.
        dest.writeTypedList(this.details);
        ParcelUtils.writeToParcel(dest, this.userProfile);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubscribeInfoEvent> CREATOR = new Creator<SubscribeInfoEvent>() {
        @Override
        public SubscribeInfoEvent createFromParcel(Parcel in) {
            return new SubscribeInfoEvent(in);
        }

        @Override
        public SubscribeInfoEvent[] newArray(int size) {
            return new SubscribeInfoEvent[size];
        }
    };


    /**
     * Holds one platform's entry: the event value, when it changed, and on which platform.
     */
    public static class SubscribeEventDetail implements Parcelable {
        private int eventValue;
        private long changeTime;
        private SubscribeEvent.Platform platform;


        public SubscribeEventDetail(int eventValue, long changeTime, int platform) {
            this.eventValue = eventValue;
            this.changeTime = changeTime;
            // The platform arrives as an int and is stored as the enum, both when built from
            // native data and when read from a Parcel.
            this.platform = SubscribeEvent.Platform.valueOf(platform);
        }

        /**
         * Reads int, long, int in the same order writeToParcel writes them.
         */
        protected SubscribeEventDetail(Parcel in) {
            this.eventValue = in.readInt();
            this.changeTime = in.readLong();
            this.platform = SubscribeEvent.Platform.valueOf(in.readInt());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.eventValue);
            dest.writeLong(this.changeTime);
            // platform must be non-null here because getValue() is called unguarded.
            dest.writeInt(this.platform.getValue());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SubscribeEventDetail> CREATOR = new Creator<SubscribeEventDetail>() {
            @Override
            public SubscribeEventDetail createFromParcel(Parcel in) {
                return new SubscribeEventDetail(in);
            }

            @Override
            public SubscribeEventDetail[] newArray(int size) {
                return new SubscribeEventDetail[size];
            }
        };


        /**
         * 获取事件具体数值
         *
         * @return 事件具体数值
         */
        public int getEventValue() {
            return eventValue;
        }

        /**
         * 获取订阅事件变化端信息
         *
         * @return 订阅事件变化端
         */
        public SubscribeEvent.Platform getPlatform() {
            return platform;
        }

        /**
         * 获取订阅类型变化时间点
         *
         * @return 订阅类型变化时间点
         */
        public long getChangeTime() {
            return changeTime;
        }


        @Override
        public String toString() {
            return "SubscribeEventDetail{" +
                    "eventValue=" + eventValue +
                    ", changeTime=" + changeTime +
                    ", platform=" + platform +
                    '}';
        }
    }


    /**
     * Returns the stored list itself, so changes made by callers also change this event.
     */
    public List<SubscribeEventDetail> getDetails() {
        return details;
    }

    public void setDetails(List<SubscribeEventDetail> details) {
        this.details = details;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public SubscribeEvent.SubscribeType getSubscribeType() {
        return subscribeType;
    }

    public void setSubscribeType(SubscribeEvent.SubscribeType subscribeType) {
        this.subscribeType = subscribeType;
    }

    public long getSubscribeTime() {
        return subscribeTime;
    }

    public void setSubscribeTime(long subscribeTime) {
        this.subscribeTime = subscribeTime;
    }

    public int getExpiry() {
        return expiry;
    }

    public void setExpiry(int expiry) {
        this.expiry = expiry;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    @Override
    public String toString() {
        return "SubscribeInfoEvent{" +
                "details=" + details +
                ", userId='" + userId + '\'' +
                ", subscribeType=" + subscribeType +
                ", subscribeTime=" + subscribeTime +
                ", expiry=" + expiry +
                ", userProfile=" + userProfile +
                '}';
    }
}
