package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import io.rong.common.ParcelUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Connect parameters that cannot change once built. Every field is final and set once, either by
 * obtain or from a parcel.
 */
public class ConnectOption implements Parcelable {
    private final String              token;
    private final int                 timeLimit;
    private final Map<String, String> connectExt;
    private final String              userId;

    private ConnectOption(String token, int timeLimit, HashMap<String, String> connectExt, String userId) {
        this.token = token;
        this.timeLimit = timeLimit;
        // Keeps the caller's map itself, so changes the caller makes to it afterwards show through
        // getConnectExt.
        this.connectExt = connectExt;
        this.userId = userId;
    }

    /**
     * 对象构造。
     *
     * @param token     本次连接的令牌。
     * @param timeLimit 本次连接的超时时间。
     * @return 连接参数实例。
     * @deprecated Use {@link #obtain(String, int, HashMap, String)} instead.
     */
    @Deprecated
    public static ConnectOption obtain(String token, int timeLimit) {
        // Delegates with a null connectExt, and from there a null userId.
        return obtain(token, timeLimit, null);
    }

    /**
     * 对象构造。
     *
     * @param token      本次连接的令牌。
     * @param timeLimit  本次连接的超时时间。
     * @param connectExt 连接流程自定义参数。
     * @return 连接参数实例。
     * @deprecated Use {@link #obtain(String, int, HashMap, String)} instead.
     */
    @Deprecated
    public static ConnectOption obtain(String token, int timeLimit, HashMap<String, String> connectExt) {
        // Delegates with a null userId.
        return obtain(token, timeLimit, connectExt, null);
    }

    /**
     * 对象构造。
     *
     * @param token      本次连接的令牌。
     * @param timeLimit  本次连接的超时时间。
     * @param connectExt 连接流程自定义参数。
     * @param userId     本次连接的用户 ID。
     * @return 连接参数实例。
     */
    public static ConnectOption obtain(String token, int timeLimit, HashMap<String, String> connectExt, String userId) {
        return new ConnectOption(token, timeLimit, connectExt, userId);
    }

    /**
     * Read order token, timeLimit, connectExt, userId must match writeToParcel. The map comes back
     * cast to HashMap<String, String>.
     */
    public ConnectOption(Parcel in) {
        token = ParcelUtils.readFromParcel(in);
        timeLimit = ParcelUtils.readIntFromParcel(in);
        connectExt = (HashMap<String, String>) ParcelUtils.readMapFromParcel(in);
        userId = ParcelUtils.readFromParcel(in);
    }

    public static final Creator<ConnectOption> CREATOR = new Creator<ConnectOption>() {
        @Override
        public ConnectOption createFromParcel(Parcel in) {
            return new ConnectOption(in);
        }

        @Override
        public ConnectOption[] newArray(int size) {
            return new ConnectOption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // All four fields go through ParcelUtils so they pair with its read helpers in the parcel
        // constructor.
        ParcelUtils.writeToParcel(dest, token);
        ParcelUtils.writeToParcel(dest, timeLimit);
        ParcelUtils.writeToParcel(dest, connectExt);
        ParcelUtils.writeToParcel(dest, userId);
    }

    /**
     * 获取本次连接的令牌。
     *
     * @return 本次连接的令牌。
     */
    public String getToken() {
        return token;
    }

    /**
     * 获取本次连接的超时时间。
     *
     * @return 本次连接的超时时间。
     */
    public int getTimeLimit() {
        return timeLimit;
    }

    /**
     * 获取连接流程自定义参数。
     *
     * @return 连接流程自定义参数。
     */
    public Map<String, String> getConnectExt() {
        return connectExt;
    }

    /**
     * 获取本次连接的用户 ID。
     *
     * @return 本次连接的用户 ID。
     */
    public String getUserId() {
        return userId;
    }
}
