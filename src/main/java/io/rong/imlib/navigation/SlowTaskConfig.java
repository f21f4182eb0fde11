/*
 * Holds the on/off switch and millisecond threshold for slow task tracking, built from JSON by
 * fromJson and passed across processes as a Parcelable. The no-argument constructor keeps the
 * defaults (off, 5000 ms), and the parcel constructor reads the fields in the same order
 * writeToParcel writes them.
 */
package io.rong.imlib.navigation;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.rlog.RLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SlowTaskConfig implements Parcelable {
    private static final String TAG = SlowTaskConfig.class.getSimpleName();
    static final String KEY_SLOW_TASK_TRACKER = "slowTaskTracker";
    private static final String KEY_ENABLED = "enabled";
    //阈值
    private static final String KEY_THRESHOLD = "threshold";
    private static final int DEFAULT_ENABLED = 0;
    private static final int DEFAULT_THRESHOLD = 5000;
    private static final int MIN_THRESHOLD = 200;

    private int enabled = DEFAULT_ENABLED;
    private int threshold = DEFAULT_THRESHOLD;

    public boolean isEnable() {
        // Only exactly 1 enables tracking; 0 or any other value, such as 2, counts as off.
        return this.enabled == 1;
    }

    public int getThreshold() {
        return this.threshold;
    }

    void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    /**
     * Takes the value as is; the 200 ms floor is applied only in fromJson.
     */
    void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public SlowTaskConfig() {
    }

    protected SlowTaskConfig(Parcel in) {
        enabled = in.readInt();
        threshold = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the parcel constructor: enabled first, then threshold.
        dest.writeInt(enabled);
        dest.writeInt(threshold);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SlowTaskConfig> CREATOR = new Creator<SlowTaskConfig>() {
        @Override
        public SlowTaskConfig createFromParcel(Parcel in) {
            return new SlowTaskConfig(in);
        }

        @Override
        public SlowTaskConfig[] newArray(int size) {
            return new SlowTaskConfig[size];
        }
    };


    /**
     *
     "slowTaskTracker": {
     "enabled": 1, // 开关 1 开启，0 关闭
     "threshold": 5000 // 阈值，单位毫秒
     }
     */
    static SlowTaskConfig fromJson(String json) {
        // Keys are read at the top level of json, so a string still wrapped in slowTaskTracker
        // yields the defaults.
        SlowTaskConfig slowTaskConfig = new SlowTaskConfig();
        if (json == null) {
            RLog.e(TAG, "fromJson: json is null");
            return slowTaskConfig;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has(KEY_ENABLED)) {
                slowTaskConfig.setEnabled(jsonObject.getInt(KEY_ENABLED));
            } else {
                slowTaskConfig.setEnabled(DEFAULT_ENABLED);
            }
            if (jsonObject.has(KEY_THRESHOLD)) {
                int threshold = jsonObject.getInt(KEY_THRESHOLD);
                // Raises small values to the floor: a threshold of 50, or any negative one, is
                // stored as 200.
                if (threshold < MIN_THRESHOLD) {
                    RLog.w(TAG, "Threshold is too small, set to " + MIN_THRESHOLD + "ms");
                    threshold = MIN_THRESHOLD;
                }
                slowTaskConfig.setThreshold(threshold);
            } else {
                slowTaskConfig.setThreshold(DEFAULT_THRESHOLD);
            }
        } catch (JSONException e) {
            // A non-numeric value lands here; fields set before the failure keep their values, and
            // the rest keep the constructor defaults.
            RLog.e(TAG, "fromJson: " + e.getMessage());
        }
        return slowTaskConfig;
    }

    @Override
    public String toString() {
        return "SlowTaskConfig{" +
                "enabled=" + enabled +
                ", threshold=" + threshold +
                '}';
    }
}
