/*
 * Bundles the options for a message search: keyword, page size and offset, sort order, and
 * optional time, conversation and message filters. Order maps each direction to an int for
 * parcelling. writeToParcel and the parcel constructor must keep the same field order, with the
 * three filters stored as nested Parcelables that may be null.
 */
package io.rong.imlib.params;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class SearchMessageParams implements Parcelable {
    public enum Order {
        DESC(0),
        ASC(1);

        private final int value;

        Order(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan over the two constants; any unknown value, for example 5, falls back to ASC,
         * while a new instance starts with DESC.
         */
        public static Order fromValue(int value) {
            for (Order order : Order.values()) {
                if (order.value == value) {
                    return order;
                }
            }
            return ASC;
        }
    }

    private String keyword;
    /**
     * limit and offset start at 0 and are stored without range checks.
     */
    private int limit;
    private int offset;
    private Order order = Order.DESC;
    private TimeRange timeRange;
    private ConversationFilter conversationFilter;
    private MessageFilter messageFilter;

    public SearchMessageParams() {}

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(TimeRange timeRange) {
        this.timeRange = timeRange;
    }

    public ConversationFilter getConversationFilter() {
        return conversationFilter;
    }

    public void setConversationFilter(ConversationFilter conversationFilter) {
        this.conversationFilter = conversationFilter;
    }

    public MessageFilter getMessageFilter() {
        return messageFilter;
    }

    public void setMessageFilter(MessageFilter messageFilter) {
        this.messageFilter = messageFilter;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(keyword);
        dest.writeInt(limit);
        dest.writeInt(offset);
        // order must be non-null when parcelling, since its int value is written.
        dest.writeInt(order.getValue());
        // A null filter is written as a null Parcelable and read back as null.
        dest.writeParcelable(timeRange, flags);
        dest.writeParcelable(conversationFilter, flags);
        dest.writeParcelable(messageFilter, flags);
    }

    protected SearchMessageParams(Parcel in) {
        keyword = in.readString();
        limit = in.readInt();
        offset = in.readInt();
        // Decoded through fromValue, so an int outside 0 and 1 becomes ASC rather than throwing.
        order = Order.fromValue(in.readInt());
        // Each nested object is loaded with its own class's loader so that its creator can be
        // found when unparcelling.
        timeRange = in.readParcelable(TimeRange.class.getClassLoader());
        conversationFilter = in.readParcelable(ConversationFilter.class.getClassLoader());
        messageFilter = in.readParcelable(MessageFilter.class.getClassLoader());
    }

    public static final Creator<SearchMessageParams> CREATOR =
            new Creator<SearchMessageParams>() {
                @Override
                public SearchMessageParams createFromParcel(Parcel in) {
                    return new SearchMessageParams(in);
                }

                @Override
                public SearchMessageParams[] newArray(int size) {
                    return new SearchMessageParams[size];
                }
            };

    @Override
    public String toString() {
        // Prints limit under the label count.
        return "SearchMessageParams{"
                + "keyword='"
                + keyword
                + '\''
                + ", count="
                + limit
                + ", offset="
                + offset
                + ", order="
                + order
                + ", timeRange="
                + timeRange
                + ", conversationFilter="
                + conversationFilter
                + ", messageFilter="
                + messageFilter
                + '}';
    }
}
