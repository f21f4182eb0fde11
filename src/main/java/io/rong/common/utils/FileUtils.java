package io.rong.common.utils;

/** The same helpers as {@link io.rong.common.FileUtils}, under the package some files import. */
public class FileUtils extends io.rong.common.FileUtils {}
