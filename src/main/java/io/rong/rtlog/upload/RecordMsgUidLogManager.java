/*
 * Batches the UIDs of sent and received messages and writes them to FwLog, doing all list work on
 * one dedicated HandlerThread so the two lists are never touched from two threads. Record calls
 * post an append. A list is flushed as one semicolon-joined entry when it reaches MAX_COUNT, when
 * the five-minute timer fires, or when background mode is entered. Excluded-message reports skip
 * batching and are written straight away as receive entries with their type.
 */
package io.rong.rtlog.upload;

import android.os.Handler;
import android.os.HandlerThread;

import io.rong.common.fwlog.FwLog;
import io.rong.common.rlog.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录消息UID日志
 */
public class RecordMsgUidLogManager {
    private final Handler recordHandler;
    /**
     * 1000 * 60 * 5 = 300000 ms, so the timed flush runs every five minutes.
     */
    private static final int MAX_DELAY_TIME = 1000 * 60 * 5;
    public static final int MAX_COUNT = 40;
    /**
     * Changed only on recordHandler's thread; public methods post work instead of editing the
     * lists.
     */
    private final List<String> recv_Uids;
    private final List<String> send_Uids;
    private final Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            writeAllLog();
        }
    };
    private static final String TAG = RecordMsgUidLogManager.class.getSimpleName();

    public RecordMsgUidLogManager() {
        this.recv_Uids = new ArrayList<>();
        this.send_Uids = new ArrayList<>();

        HandlerThread handlerThread = new HandlerThread("RecordMsgUID");
        handlerThread.start();
        recordHandler = new Handler(handlerThread.getLooper());

        resetTimer();
    }

    private void resetTimer() {
        // Removing first keeps at most one timer pending, so a flush pushes the next timed flush a
        // full five minutes out rather than stacking another.
        recordHandler.removeCallbacks(timerTask);
        recordHandler.postDelayed(timerTask, MAX_DELAY_TIME);
    }

    public void recordMessageExcluded(final String uids, final int count, final int type) {
        recordHandler.post(new Runnable() {
            @Override
            public void run() {
                writeLog(uids, count, false, type);
            }
        });
    }

    public void setIsBackgroundMode(boolean isBackgroundMode) {
        if (!isBackgroundMode) {
            return;
        }

        recordHandler.post(new Runnable() {
            @Override
            public void run() {
                writeAllLog();
            }
        });
    }

    public void recordReceiveMessage(Message msg) {
        if (!isRecordMsg(msg)) {
            return;
        }

        RLog.d(TAG, "[recordReceiveMessage] ==> uid:" + msg.getUId());
        onRecordMsgUid(recv_Uids, msg);
    }

    public void recordSendMessage(Message msg) {
        if (!isRecordMsg(msg)) {
            return;
        }

        RLog.d(TAG, "[recordSendMessage] ==> uid:" + msg.getUId());
        onRecordMsgUid(send_Uids, msg);
    }

    private boolean isRecordMsg(Message msg) {
        if (msg == null || msg.getContent() == null) {
            return false;
        }

        // Messages whose tag flag is 16 are not recorded
        MessageTag msgTag = msg.getContent().getClass().getAnnotation(MessageTag.class);
        // Content classes without a MessageTag annotation are skipped too.
        return msgTag != null && msgTag.flag() != 16;
    }

    private void onRecordMsgUid(final List<String> list, final Message msg) {
        recordHandler.post(new Runnable() {
            @Override
            public void run() {
                list.add(msg.getUId());
                checkListSizeOrWrite(list);
            }
        });
    }

    private void checkListSizeOrWrite(List<String> list) {
        // With MAX_COUNT 40, the 40th UID triggers the write, and the list is cleared, so a batch
        // never exceeds 40.
        if (list.size() < MAX_COUNT) {
            return;
        }

        writeLogForUidList(list);
    }

    private void writeAllLog() {
        // Rearms the timer whether called by the timer itself or by background mode.
        resetTimer();
        writeLogForUidList(recv_Uids);
        writeLogForUidList(send_Uids);
    }

    private void writeLogForUidList(List<String> list) {
        if (list.isEmpty()) {
            return;
        }
        // Identity comparison picks the log tag; any list other than send_Uids is logged as
        // received.
        boolean isSendMsg = list == send_Uids;

        int count = list.size();
        StringBuilder sb = new StringBuilder();
        for (String uid : list) {
            sb.append(uid).append(";");
        }
        // count was taken before clearing, so the entry still reports the batch size.
        list.clear();

        // Drops the trailing separator, e.g. [a, b] gives "a;b;" then "a;b"; the empty check above
        // keeps this from failing on an empty builder.
        sb.deleteCharAt(sb.length() - 1);
        // Batched entries carry type -1; send entries do not log the type.
        writeLog(sb.toString(), count, isSendMsg, -1);
    }

    private void writeLog(String uids, int count, boolean isSendMsg, int type) {
        //消息发送日志写入
        if (isSendMsg) {
            FwLog.write(3, 1,
                    FwLog.LogTag.L_SEND_MSG_S.getTag(),
                    "uids|count", uids, count);
        } else {
            //消息接收日志写入
            FwLog.write(3, 1, FwLog.LogTag.L_RECV_MSG_S.getTag(),
                    "uids|count|type", uids, count, type);
        }
    }
}
