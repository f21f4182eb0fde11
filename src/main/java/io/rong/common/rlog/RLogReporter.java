package io.rong.common.rlog;

/** Holds the callback type that the client takes for log uploads. */
public class RLogReporter {

    /** Told about log uploads; it has no members yet. */
    public interface UploadCallback {}
}
