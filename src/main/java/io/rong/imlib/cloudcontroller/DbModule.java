package io.rong.imlib.cloudcontroller;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rong.common.rlog.RLog;
import io.rong.imlib.thread.DownloadThreadPool;
import io.rong.imlib.thread.IAction;
import io.rong.message.QueryContentMessage;
import io.rong.message.QueryUidMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Resolves which local databases belong to each queued task and queries them on
 * DownloadThreadPool. Results go only to the listener set here.
 */
final class DbModule {

    private static final String TAG = "CloudDbModule";

    @Nullable
    private DbQueryListener mListener;

    DbModule() {

    }

    /**
     * Uid tasks are submitted before content tasks. Each call goes through the paths, opens and
     * queries only on the pool thread.
     */
    void start(@NonNull CloudUploadLogModel model) {
        if (model == null) {
            RLog.d(TAG, "start error: mModel is null");
            return;
        }



        queryUidAllIfNeed(model);

        queryContentAllIfNeed(model);
    }

    /**
     * A null listener is ignored and the previous one is kept. Queued work reads mListener when it
     * runs, so the latest listener set receives the results.
     */
    void setQueryListener(@NonNull DbQueryListener listener) {
        if (listener == null) {
            return;
        }

        mListener = listener;
    }

    private void queryUidAllIfNeed(@NonNull CloudUploadLogModel model) {
        List<UploadLogUidTask> uidTaskList = model.popUploadLogUidTaskList();
        if (uidTaskList.isEmpty()) {
            RLog.d(TAG, "queryUidAllIfNeed: uidTaskList is empty");
            return;
        }
        for (UploadLogUidTask uidTask : uidTaskList) {
            queryUidOneIfNeed(uidTask);
        }
    }

    /**
     * The database paths are resolved on the calling thread. A task with no paths or no request is
     * dropped with only a log entry.
     */
    private void queryUidOneIfNeed(UploadLogUidTask uidTask) {
        String userId = uidTask.getUserId();
        List<String> dbPathList = getDbPathList(CloudController.getAppKey(), userId);
        if (dbPathList.isEmpty()) {
            RLog.d(TAG, "queryUidOneIfNeed: dbPathList is empty");
            return;
        }


        QueryUidMessage queryUidMessage = uidTask.getUidMessage();
        if (queryUidMessage == null) {
            RLog.d(TAG, "queryUidOneIfNeed: queryUidMessage is null");
            return;
        }

        DownloadThreadPool.getInstance().execute(new IAction() {
            @Override
            public void action() {
                doQueryUidAsync(dbPathList, queryUidMessage);
            }
        });


    }

    /**
     * Each path gets its own helper, which is closed before the next path is opened. The listener
     * is called once per database, so one task can produce several callbacks.
     */
    private void doQueryUidAsync(@NonNull List<String> dbPathList, @NonNull QueryUidMessage queryUidMessage) {

        for (int i = 0; i < dbPathList.size(); i++) {
            String dbPath = dbPathList.get(i);

            if (TextUtils.isEmpty(dbPath)) {
                RLog.d(TAG, "doQueryUidAsync: dbPath is empty");
                continue;
            }

            DbHelper dbHelper = new DbHelper();
            dbHelper.open(dbPath);
            dbHelper.queryMessageUidList(queryUidMessage, mListener);
            dbHelper.destroy();
        }
    }

    private void queryContentAllIfNeed(@NonNull CloudUploadLogModel model) {
        List<UploadLogContentTask> taskList = model.popUploadLogContentTaskList();
        if (taskList.isEmpty()) {
            RLog.d(TAG, "queryContentAllIfNeed: contentTaskList is empty");
            return;
        }


        for (UploadLogContentTask contentTask : taskList) {
            queryContentOneIfNeed(contentTask);
        }

    }

    private void queryContentOneIfNeed(UploadLogContentTask contentTask) {
        String userId = contentTask.getUserId();
        List<String> dbPathList = getDbPathList(CloudController.getAppKey(), userId);
        if (dbPathList.isEmpty()) {
            RLog.d(TAG, "queryContentAllIfNeed: dbPathList is empty");
            return;
        }

        QueryContentMessage queryContentMessage = contentTask.getContentMessage();
        if (queryContentMessage == null) {
            RLog.d(TAG, "queryContentAllIfNeed: queryContentMessage is null");
            return;
        }


        DownloadThreadPool.getInstance().execute(new IAction() {
            @Override
            public void action() {
                doQueryContentAsync(dbPathList, queryContentMessage);
            }
        });

    }


    private void doQueryContentAsync(@NonNull List<String> dbPathList, @NonNull QueryContentMessage queryContentMessage) {

        for (int i = 0; i < dbPathList.size(); i++) {
            String dbPath = dbPathList.get(i);

            if (TextUtils.isEmpty(dbPath)) {
                RLog.d(TAG, "doQueryContentAsync: dbPath is empty");
                continue;
            }

            DbHelper dbHelper = new DbHelper();
            dbHelper.open(dbPath);
            dbHelper.queryMessage(queryContentMessage, mListener);
            dbHelper.destroy();
        }
    }

    /**
     * A non-empty userId limits the result to filesDir/appKey/userId/storage. An empty or null
     * userId takes the storage entry of every child under filesDir/appKey. On any missing context,
     * appKey or files directory, the list is empty.
     */
    @NonNull
    private List<String> getDbPathList(String appKey, String userId) {
        RLog.d(TAG, "getDbPathList: appKey = " + appKey + " userId = " + userId);

        List<String> dbPathList = new ArrayList<>();
        Context context = CloudController.getContext();
        if (context == null) {
            RLog.d(TAG, "getDbPathList: context is null");
            return dbPathList;
        }

        if (TextUtils.isEmpty(appKey)) {
            RLog.d(TAG, "getDbPathList: appKey is empty");
            return dbPathList;
        }

        File fileDir = context.getFilesDir();
        if (fileDir == null || !fileDir.exists()) {
            RLog.d(TAG, "getDbPathList: fileDir is null or not exists");
            return dbPathList;
        }


        if (!TextUtils.isEmpty(userId)) {

            String path = getExplicitDbPath(fileDir, appKey, userId);
            if (TextUtils.isEmpty(path)) {
                RLog.d(TAG, "getDbPathList: path is empty");
                return dbPathList;

            }
            dbPathList.add(path);
            return dbPathList;

        }

        return getImplicitDbPathList(fileDir, appKey);

    }

    /**
     * Returns "" as soon as any level is missing. The caller treats "" as no database.
     */
    @NonNull
    private String getExplicitDbPath(@NonNull File fileDir, @NonNull String appKey, @NonNull String userId) {

        String path = "";
        try {
            File appKeyDir = new File(fileDir, appKey);
            if (appKeyDir == null || !appKeyDir.exists()) {
                RLog.d(TAG, "getExplicitDbPath: appKeyDir is null or not exists");
                return path;
            }


            File userIdDir = new File(appKeyDir, userId);
            if (userIdDir == null || !userIdDir.exists()) {
                RLog.d(TAG, "getExplicitDbPath: userIdDir is null or not exists");
                return path;
            }


            File dbDir = new File(userIdDir, "storage");
            if (dbDir == null || !dbDir.exists()) {
                RLog.d(TAG, "getExplicitDbPath: dbDir is null or not exists");
                return path;
            }

            RLog.d(TAG, "getExplicitDbPath: dbDir = " + dbDir.getPath());
            return dbDir.getPath();

        } catch (Exception e) {
            e.printStackTrace();
            RLog.d(TAG, "getExplicitDbPath: " + e.getMessage() + "\t stacks = " + Arrays.toString(e.getStackTrace()));
        }

        RLog.d(TAG, "getExplicitDbPath: path = " + path);
        return path;
    }

    /**
     * listFiles gives null when appKeyDir is not a listable directory. The result follows its
     * order, which Java does not guarantee. Children without a storage entry, including plain
     * files, are skipped.
     */
    @NonNull
    private List<String> getImplicitDbPathList(@NonNull File fileDir, @NonNull String appKey) {
        List<String> dbPathList = new ArrayList<>();

        try {
            File appKeyDir = new File(fileDir, appKey);
            if (appKeyDir == null || !appKeyDir.exists()) {
                RLog.d(TAG, "getImplicitDbPathList: appKeyDir is null or not exists");
                return dbPathList;

            }
            // Every child is treated as a user directory, with no check of its name.
            File[] subFiles = appKeyDir.listFiles();
            if (subFiles == null || subFiles.length == 0) {
                RLog.d(TAG, "getImplicitDbPathList: subFiles is null or empty");
                return dbPathList;
            }


            for (File subFile : subFiles) {
                if (subFile == null || !subFile.exists()) {
                    RLog.d(TAG, "getImplicitDbPathList: subFile is null or not exists");
                    continue;
                }

                File dbDir = new File(subFile, "storage");
                if (dbDir == null || !dbDir.exists()) {
                    RLog.d(TAG, "getImplicitDbPathList: dbDir is null or not exists");
                    continue;
                }

                dbPathList.add(dbDir.getPath());

            }

        } catch (Exception e) {
            e.printStackTrace();
            RLog.d(TAG, "getImplicitDbPathList: " + e.getMessage() + "\t stacks = " + Arrays.toString(e.getStackTrace()));
        }

        RLog.d(TAG, "getImplicitDbPathList: list = " + dbPathList);
        return dbPathList;
    }


    private void testQuery(@NonNull CloudUploadLogModel model) {
        DbHelper dbHelper = new DbHelper();
        String dbPath = testGetDbPath();
        dbHelper.open(dbPath);


        /** for query message uid test */

        List<UploadLogUidTask> taskList = model.popUploadLogUidTaskList();
        if (!taskList.isEmpty()) {
            for (UploadLogUidTask task : taskList) {

                QueryUidMessage queryUidMessage = task.getUidMessage();

                dbHelper.queryMessageUidList(queryUidMessage, mListener);
            }
        }

        /** for query message content test */

        List<UploadLogContentTask> contentTaskList = model.popUploadLogContentTaskList();
        if (!contentTaskList.isEmpty()) {
            for (UploadLogContentTask task : contentTaskList) {

                QueryContentMessage contentMessage = task.getContentMessage();

                dbHelper.queryMessage(contentMessage, mListener);
            }
        }
    }

    @NonNull
    private String testGetDbPath() {
        String dbPath = "/data/data/cn.rongcloud.im/files/APP_KEY_PLACEHOLDER/test_user/storage";
        return dbPath;
    }

}
