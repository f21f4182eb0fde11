/*
 * Carries two boolean flags, needUpdateTime and needCreateConversation, as a Parcelable. There is
 * no no-argument constructor, so both flags are set when the object is built, and setters may
 * change them later.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversationTopOption implements Parcelable {

    private boolean needUpdateTime;
    private boolean needCreateConversation;

    public ConversationTopOption(boolean needUpdateTime, boolean needCreateConversation) {
        this.needUpdateTime = needUpdateTime;
        this.needCreateConversation = needCreateConversation;
    }

    protected ConversationTopOption(Parcel in) {
        // Reads the flags in the order writeToParcel writes them; any nonzero byte counts as true.
        needUpdateTime = in.readByte() != 0;
        needCreateConversation = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each flag is one byte, with needUpdateTime first. Swapping the writes without swapping
        // the reads would exchange the two flags on the receiving side.
        dest.writeByte((byte) (needUpdateTime ? 1 : 0));
        dest.writeByte((byte) (needCreateConversation ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ConversationTopOption> CREATOR = new Creator<ConversationTopOption>() {
        @Override
        public ConversationTopOption createFromParcel(Parcel in) {
            return new ConversationTopOption(in);
        }

        @Override
        public ConversationTopOption[] newArray(int size) {
            return new ConversationTopOption[size];
        }
    };

    public boolean isNeedUpdateTime() {
        return needUpdateTime;
    }

    public void setNeedUpdateTime(boolean needUpdateTime) {
        this.needUpdateTime = needUpdateTime;
    }

    public boolean isNeedCreateConversation() {
        return needCreateConversation;
    }

    public void setNeedCreateConversation(boolean needCreateConversation) {
        this.needCreateConversation = needCreateConversation;
    }

    @Override
    public String toString() {
        return "ConversationTopOption{" +
                "needUpdateTime=" + needUpdateTime +
                ", needCreateConversation=" + needCreateConversation +
                '}';
    }
}
