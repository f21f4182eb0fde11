/*
 * Pairs a tag with a top flag and parcels them as the nested TagInfo followed by the flag.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversationTagInfo implements Parcelable {

    /**
     * 标签信息
     */
    private TagInfo tagInfo;

    /**
     * 标签下会话是否置顶
     */
    private boolean isTop;

    public ConversationTagInfo() {
    }

    public ConversationTagInfo(TagInfo tagInfo, boolean isTop) {
        this.tagInfo = tagInfo;
        this.isTop = isTop;
    }

    protected ConversationTagInfo(Parcel in) {
        // Passing TagInfo's class loader lets readParcelable rebuild the nested object. A null tag
        // written by writeParcelable comes back as null.
        tagInfo = in.readParcelable(TagInfo.class.getClassLoader());
        isTop = in.readByte() != 0;
    }

    public static final Creator<ConversationTagInfo> CREATOR = new Creator<ConversationTagInfo>() {
        @Override
        public ConversationTagInfo createFromParcel(Parcel in) {
            return new ConversationTagInfo(in);
        }

        @Override
        public ConversationTagInfo[] newArray(int size) {
            return new ConversationTagInfo[size];
        }
    };

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tagInfo, flags);
        // The flag travels as one byte, 1 or 0, and is read back as true for any nonzero byte.
        dest.writeByte((byte) (isTop ? 1 : 0));
    }
}
