package io.rong.common;

/** The same log as {@link io.rong.common.rlog.RLog}, under the package older files import. */
public class RLog extends io.rong.common.rlog.RLog {}
