package io.rong.imlib.model;

/**
 * Delivery state of one group message: how many of the group's members have received it.
 */
public class GroupMessageDeliverInfo {
}
