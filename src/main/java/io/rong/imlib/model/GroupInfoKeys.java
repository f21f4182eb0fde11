package io.rong.imlib.model;

/**
 * The group fields that an info change may name.
 */
public enum GroupInfoKeys {
    NAME,
    PORTRAIT_URI,
    INTRODUCTION,
    NOTICE
}
