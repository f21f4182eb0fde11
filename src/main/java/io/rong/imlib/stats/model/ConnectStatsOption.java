package io.rong.imlib.stats.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * （IM）上行 / 下行 日志 - 上下文，连接过程中的状态数据
 *
 * 1. reset 方法重新生成 uuid 并重置重试次数
 * 2. 下行可通过 updateByStatsContextString 来获取相关埋点需要的数据
 * 3. update / updateRsn 方法用于更新埋点的数据内容
 */

public class ConnectStatsOption {

    /**
     * 唯一 id，标识一次连接
     */
    private String uuid;

    /**
     * 重试次数
     */
    private int retryCount;

    /**
     * 原因码
     */
    private int rsn;

    public String getUuid() {
        return uuid;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getRsn() {
        return rsn;
    }

    /**
     * A uuid exists from construction on. retryCount starts at 0 until reset sets it to -1.
     */
    public ConnectStatsOption() {
        checkUuidNull();
    }

    /**
     * The reason code is set first, then the counter increments. After reset(), the first update
     * gives retryCount 0.
     */
    public void update(int rsn) {
        updateRsn(rsn);
        retryCount++;
    }

    /**
     * Starting at -1 makes the first following update() produce retry 0 under a new uuid.
     */
    public void reset() {
        retryCount = -1;
        genUuid();
    }

    // 更新原因码
    public void updateRsn(int rsn) {
        checkUuidNull();
        this.rsn = rsn;
    }

    /**
     * 转换为 指定的字符串上下文。用于埋点记录
     * @return 使用 "," 分割的 uuid、重试次数、原因码
     */
    @NonNull
    public String contextString() {
        checkUuidNull();
        // Example: uuid "abc", retry 1, reason 5 gives "abc,1,5". The uuid has no commas, so the
        // split stays aligned.
        return uuid +","+ retryCount +","+ rsn;
    }

    /**
     * 使用指定的数据上下文 来覆盖 当前属性，用于下行日志分析， 必须保证 stats context 和 当前属性 类型相匹配、数据一致
     * @param context 由 contextString 生成的字符串上下文
     */
    @Nullable
    public void updateByStatsContextString(String context) {
        // Null or empty input leaves all fields unchanged.
        if (TextUtils.isEmpty(context)) return ;
        // String.split drops trailing empty fields, so "abc,1," yields only 2 parts.
        String[] split = context.split(",");
        if (split.length < ConnectStatsContext.getAllIndexLength()) return ;
        // The uuid is overwritten before parsing. If a number fails, the uuid is replaced and only
        // the fields parsed before the failure are updated.
        this.uuid = split[ConnectStatsContext.INDEX_UUID.getValue()];
        try {
            this.retryCount = Integer.parseInt(split[ConnectStatsContext.INDEX_RETRY_COUNT.getValue()]);
            this.rsn = Integer.parseInt(split[ConnectStatsContext.INDEX_REASON.getValue()]);
        } catch (NumberFormatException e) {
            // 格式错误时忽略
        }
    }

    private void checkUuidNull() {
        if (this.uuid == null) { // 尚未生成
            genUuid();
        }
    }

    private void genUuid() {
        // 32 hex characters with the hyphens stripped, which keeps "," and "_" out of the id.
        uuid = UUID.randomUUID().toString().replace("-", "");
    }
}
