package io.rong.imlib.model;

import java.util.List;

/**
 * One page of a message's read-receipt users, with the token of the next page and the total count.
 */
public class ReadReceiptUsersResult {
    private final String pageToken;
    private final int totalCount;
    private final List<ReadReceiptUser> users;

    public ReadReceiptUsersResult(String pageToken, int totalCount, List<ReadReceiptUser> users) {
        this.pageToken = pageToken;
        this.totalCount = totalCount;
        this.users = users;
    }

    /** Empty after the last page. */
    public String getPageToken() {
        return pageToken;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<ReadReceiptUser> getUsers() {
        return users;
    }
}
