package io.rong.imlib.model;

/**
 * One page of a message's read-receipt users, with the token of the next page and the total count.
 */
public class ReadReceiptUsersResult {
}
