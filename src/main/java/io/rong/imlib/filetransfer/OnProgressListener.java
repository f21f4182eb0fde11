package io.rong.imlib.filetransfer;

/** Type of a request's progress listener; progress goes through RequestCallBack. */
public interface OnProgressListener {
}
