package io.rong.push.common;

/** The same log as {@link io.rong.common.rlog.RLog}, under the package the push files import. */
public class RLog extends io.rong.common.rlog.RLog {}
