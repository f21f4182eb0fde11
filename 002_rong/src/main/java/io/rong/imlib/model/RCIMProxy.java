package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * A proxy through which the client connects: host, port and credentials.
 */
public class RCIMProxy implements Parcelable {
    private String host;
    private int port;
    private String userName;
    private String password;

    public RCIMProxy() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, host);
        ParcelUtils.writeToParcel(dest, port);
        ParcelUtils.writeToParcel(dest, userName);
        ParcelUtils.writeToParcel(dest, password);
    }

    protected RCIMProxy(Parcel in) {
        host = ParcelUtils.readFromParcel(in);
        port = ParcelUtils.readIntFromParcel(in);
        userName = ParcelUtils.readFromParcel(in);
        password = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<RCIMProxy> CREATOR = new Creator<RCIMProxy>() {
        @Override
        public RCIMProxy createFromParcel(Parcel source) {
            return new RCIMProxy(source);
        }

        @Override
        public RCIMProxy[] newArray(int size) {
            return new RCIMProxy[size];
        }
    };
}
