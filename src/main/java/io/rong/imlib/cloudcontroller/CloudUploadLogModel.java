/*
 * Holds upload-log tasks taken from a configuration section and hands each one out once. update
 * passes the object to the base class for the common fields, then decodeJsonObject sorts each
 * entry of "tasks" by its objectName into one of three lists and ignores any other entry. If any
 * list holds tasks afterwards, mIsNeedNotify is set. The pop methods copy or convert a list and
 * then clear it, so callers take the tasks once. The lists are plain ArrayLists with no locking
 * here, so update and the pop methods need to be kept to one thread by the caller.
 */
package io.rong.imlib.cloudcontroller;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rong.common.rlog.RLog;
import io.rong.message.LogCmdMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CloudUploadLogModel extends CloudBaseConfigModel {
    private static final String TAG = CloudUploadLogModel.class.getSimpleName();

    @NonNull
    private final List<UploadLogFullTask> mFullList = new ArrayList<>();
    @NonNull
    private final List<UploadLogUidTask> mUidList = new ArrayList<>();
    @NonNull
    private final List<UploadLogContentTask> mContentList = new ArrayList<>();

    @NonNull
    public List<LogCmdMessage> popLogCmdMessageList() {
        // Tasks whose getFullMessage returns null are left out, yet they are still cleared below,
        // so they are dropped for good.
        List<LogCmdMessage> list = new ArrayList<>();
        for (UploadLogFullTask task : mFullList) {
            LogCmdMessage message = task.getFullMessage();
            if (message != null) {
                list.add(message);
            }
        }
        mFullList.clear();
        return list;
    }

    @NonNull
    List<UploadLogUidTask> popUploadLogUidTaskList() {
        // Copied before clearing, so the caller keeps the tasks after the list is emptied.
        List<UploadLogUidTask> ret = new ArrayList<>(mUidList);
        mUidList.clear();
        return ret;
    }

    @NonNull
    List<UploadLogContentTask> popUploadLogContentTaskList() {
        List<UploadLogContentTask> ret = new ArrayList<>(mContentList);
        mContentList.clear();
        return ret;
    }

    @Override
    protected void update(@Nullable JSONObject jsonObject) {
        RLog.d(TAG, "update");
        if (jsonObject == null) {
            RLog.d(TAG, "update error: jsonObject is null");
            return;
        }
        super.update(jsonObject);
        // The lists are not cleared first, so tasks from two updates with no pop in between add
        // up.
        decodeJsonObject(jsonObject);
        if (!mFullList.isEmpty() || !mUidList.isEmpty() || !mContentList.isEmpty()) {
            // Only ever set to true here, never cleared.
            mIsNeedNotify = true;
        }
    }

    @Override
    protected void updateFromString(@NonNull String conf) {
        RLog.d(TAG, "updateFromString");
        super.updateFromString(conf);
    }

    @NonNull
    @Override
    public String toString() {
        // Shows only the inherited fields, not how many tasks are waiting.
        return TAG + ":{" + "mTemporary=" + mTemporary + "; mEnable=" + mEnable + "; mExpire=" + mExpire + "; mInterval=" + mInterval + "}";
    }

    private void decodeJsonObject(@NonNull JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        JSONArray jsonArray = jsonObject.optJSONArray("tasks");
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            if (obj != null) {
                // A missing objectName stays null and matches no branch, so that entry is skipped,
                // as are entries with unknown names or entries that are not objects.
                String objectName = null;
                if (obj.has("objectName")) {
                    objectName = obj.optString("objectName");
                }
                if (TextUtils.equals(objectName, "RC:LogCmdMsg")) {
                    addLogCmdMessageTask(obj);
                } else if (TextUtils.equals(objectName, "RC:QueryUidMsg")) {
                    addQueryUidMessageTask(obj);
                } else if (TextUtils.equals(objectName, "RC:QueryContMsg")) {
                    addQueryContentMessageTask(obj);
                }
            }
        }
    }

    private void addLogCmdMessageTask(@NonNull JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        UploadLogFullTask task = new UploadLogFullTask(jsonObject);
        mFullList.add(task);
    }

    private void addQueryUidMessageTask(@NonNull JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        UploadLogUidTask task = new UploadLogUidTask(jsonObject);
        mUidList.add(task);
    }

    private void addQueryContentMessageTask(@NonNull JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        UploadLogContentTask task = new UploadLogContentTask(jsonObject);
        mContentList.add(task);
    }
}
