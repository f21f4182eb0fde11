/*
 * Describes a paged request for a message's user list: a page token, a page size, a sort order,
 * and whether to list users who have or have not read it. The Order and ReadStatus enums map to
 * int codes stored in the fields. The fields, getters, parcel data and toString use these ints,
 * while the constructors and setters take enums. Defaults are descending order and the read list.
 * Parcelling writes the token and three ints through ParcelUtils and reads them back in the same
 * order.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

public class ReadReceiptUsersOption implements Parcelable {
    /** 分页参数 */
    private String pageToken;
    /** 每一页数量 */
    private int pageCount;
    /** 排序方式 0:降序，1:升序，默认降序 */
    private int order = Order.DESCEND.getValue();
    /** 已读或未读状态 0:已读用户列表，1:未读用户列表，默认已读 */
    private int readStatus = ReadStatus.READ.getValue();

    /** 返回未读、已读用户列表时的排序规则 */
    public enum Order {
        /** 降序 */
        DESCEND(0),
        /** 升序 */
        ASCEND(1);

        /**
         * The code stored in the option's order field and sent in the Parcel.
         */
        private final int value;

        Order(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Searches both constants in turn; an unknown code such as 5 falls back to DESCEND rather
         * than failing.
         */
        public static Order fromValue(int value) {
            for (Order status : Order.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return DESCEND;
        }
    }

    /** 返回未读、已读用户列表状态 */
    public enum ReadStatus {
        /** 已读 */
        READ(0),
        /** 未读 */
        UNREAD(1);

        private final int value;

        ReadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Same lookup as Order.fromValue; an unknown code such as -1 yields READ.
         */
        public static ReadStatus fromValue(int value) {
            for (ReadStatus status : ReadStatus.values()) {
                if (status.getValue() == value) {
                    return status;
                }
            }
            return READ;
        }
    }

    public ReadReceiptUsersOption() {}

    /**
     * A null order or readStatus throws NullPointerException at getValue. The no-arg constructor
     * keeps the defaults instead.
     */
    public ReadReceiptUsersOption(
            String pageToken, int pageCount, Order order, ReadStatus readStatus) {
        this.pageToken = pageToken;
        this.pageCount = pageCount;
        this.order = order.getValue();
        this.readStatus = readStatus.getValue();
    }

    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * Returns the int code, not the enum; pass it to Order.fromValue to get the constant back.
     */
    public int getOrder() {
        return order;
    }

    /**
     * A null argument throws NullPointerException at getValue.
     */
    public void setOrder(Order order) {
        this.order = order.getValue();
    }

    public int getReadStatus() {
        return readStatus;
    }

    public void setReadStatus(ReadStatus readStatus) {
        this.readStatus = readStatus.getValue();
    }

    /**
     * Decoding treats 0 as DESCEND or READ and every other int as ASCEND or UNREAD. So a code of 2
     * becomes ASCEND here, while Order.fromValue(2) would give DESCEND.
     */
    public ReadReceiptUsersOption(Parcel in) {
        setPageToken(ParcelUtils.readFromParcel(in));
        setPageCount(ParcelUtils.readIntFromParcel(in));
        setOrder(ParcelUtils.readIntFromParcel(in) == 0 ? Order.DESCEND : Order.ASCEND);
        setReadStatus(ParcelUtils.readIntFromParcel(in) == 0 ? ReadStatus.READ : ReadStatus.UNREAD);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getPageToken());
        ParcelUtils.writeToParcel(dest, Integer.valueOf(getPageCount()));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(getOrder()));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(getReadStatus()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadReceiptUsersOption> CREATOR =
            new Creator<ReadReceiptUsersOption>() {
                @Override
                public ReadReceiptUsersOption createFromParcel(Parcel source) {
                    return new ReadReceiptUsersOption(source);
                }

                @Override
                public ReadReceiptUsersOption[] newArray(int size) {
                    return new ReadReceiptUsersOption[size];
                }
            };

    /**
     * Prints order and readStatus as their int codes, for example order=0 for DESCEND.
     */
    @Override
    public String toString() {
        return "ReadReceiptUsersOption{"
                + "pageToken='"
                + pageToken
                + '\''
                + ", pageCount="
                + pageCount
                + ", order="
                + order
                + ", readStatus="
                + readStatus
                + '}';
    }
}
