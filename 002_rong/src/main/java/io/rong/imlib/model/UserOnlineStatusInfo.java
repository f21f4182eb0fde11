package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * A user's online state on one platform, as the service reports it.
 */
public class UserOnlineStatusInfo implements Parcelable {
    private int platform;
    private int customerStatus;
    private int serviceStatus;

    public UserOnlineStatusInfo() {
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public int getCustomerStatus() {
        return customerStatus;
    }

    public void setCustomerStatus(int customerStatus) {
        this.customerStatus = customerStatus;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, platform);
        ParcelUtils.writeToParcel(dest, customerStatus);
        ParcelUtils.writeToParcel(dest, serviceStatus);
    }

    protected UserOnlineStatusInfo(Parcel in) {
        platform = ParcelUtils.readIntFromParcel(in);
        customerStatus = ParcelUtils.readIntFromParcel(in);
        serviceStatus = ParcelUtils.readIntFromParcel(in);
    }

    public static final Creator<UserOnlineStatusInfo> CREATOR = new Creator<UserOnlineStatusInfo>() {
        @Override
        public UserOnlineStatusInfo createFromParcel(Parcel source) {
            return new UserOnlineStatusInfo(source);
        }

        @Override
        public UserOnlineStatusInfo[] newArray(int size) {
            return new UserOnlineStatusInfo[size];
        }
    };
}
