/*
 * Shared constants for the real-time log module: preference file and key names, default upload and
 * flush intervals, retry limits, a background stop timeout and an upload size cap. The default
 * write interval and the maximum log count are non-final statics, so code can change them at
 * runtime. Every other value here is fixed. The background timeout of 5 * 60 * 1000 evaluates to
 * 300000 milliseconds.
 */
package io.rong.rtlog.upload;

public class RtLogConst {

    /**
     * 日志文件配置存储文件名前缀
     */
    static final String SP_LOG_FILE_NAME_PREFIX = "rt_log_cache_";

    /**
     * 日志配置存储默认Key
     */
    static final String SP_KEY_LOG_TIMING_UPLOAD_CONFIG = "log_config";

    /**
     * 完整日志文件存储HashMap key
     */
    static final String SP_KEY_LOG_FULL_UPLOAD_CACHE = "full_log_cache";

    /**
     * Msg ID的日志文件存储HashMap key
     */
    static final String SP_KEY_LOG_MSG_UID_UPLOAD_CACHE = "msg_uid_log_cache";

    /**
     * 默认读取key ： default_config
     */
    static final String CONFIG_DEFAULT_TIMING_UPLOAD_CONFIG = "default_config";

    /**
     * 默认开启定时上传任务的延迟时间
     * 单位：秒
     */
    public static final int CONFIG_TIMING_UPLOAD_TASK_START_DELAY_SECOND = 30;

    /**
     * 默认Log等级为 INFO 级别(1)
     */
    static final int CONFIG_DEFAULT_LOG_LEVEL = 1;
    /**
     * 默认隔几秒上传一次日志
     */
    static final int CONFIG_DEFAULT_INTERVAL_UPLOAD_TIME_SECOND = 6;
    /**
     * 默认隔几秒将日志刷到文件一次
     */
    static int CONFIG_DEFAULT_INTERVAL_WRITE_TIME_SECOND = 5;
    /**
     * 最大延迟上传次数
     */
    static final int CONFIG_DEFAULT_MAX_INTERVAL_DELAY_TIMES = 5;

    /**
     * 完整日志上传最大重试次数
     */
    static final int CONFIG_FULL_UPLOAD_MAX_RETRY_TIMES = 2;

    /**
     * 拉取日志上传日志间隔时间(补充上传日志)
     */
    static final int CONFIG_FULL_UPLOAD_INTERVAL_UPLOAD_TIME_SECOND = 5;

    /**
     * App在后台时，停止定时上传的超时时间(毫秒)
     */
    static final long CONFIG_TIMING_UPLOAD_STOP_IN_BACKGROUND_TIME_MILLIS = 5 * 60 * 1000;

    /**
     * 最多支持写入多少条日志
     */
    static int CONFIG_WRITE_LOG_MAX_NUMBER = 100;

    /**
     * 90 * 1024 * 1024 bytes, that is 94,371,840 bytes.
     */
    static final int MAX_UPLOAD_SIZE = 90 * 1024 * 1024;
}
