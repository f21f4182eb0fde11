/*
 * Carries optional conversation types, target IDs and channel IDs as a Parcelable filter, with the
 * setters storing the given lists without copying. Types are parcelled as a count followed by enum
 * ordinals, and the two string lists follow in that order, which the parcel constructor reads back
 * the same way.
 */
package io.rong.imlib.params;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class ConversationFilter implements Parcelable {

    private List<Conversation.ConversationType> conversationTypes;
    private List<String> targetIds;
    private List<String> channelIds;

    public ConversationFilter() {}

    public List<Conversation.ConversationType> getConversationTypes() {
        return conversationTypes;
    }

    public void setConversationTypes(List<Conversation.ConversationType> conversationTypes) {
        this.conversationTypes = conversationTypes;
    }

    public List<String> getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(List<String> targetIds) {
        this.targetIds = targetIds;
    }

    public List<String> getChannelIds() {
        return channelIds;
    }

    public void setChannelIds(List<String> channelIds) {
        this.channelIds = channelIds;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // conversationTypes must be set before writing, since its size is written first; the ID
        // lists may be null and are read back as null.
        dest.writeInt(conversationTypes.size());
        for (Conversation.ConversationType type : conversationTypes) {
            dest.writeInt(type.ordinal());
        }
        dest.writeStringList(targetIds);
        dest.writeStringList(channelIds);
    }

    protected ConversationFilter(Parcel in) {
        final int size = in.readInt();
        // Always a new list, so after unparcelling the types are never null, only empty when the
        // count was 0.
        conversationTypes = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            final int ordinal = in.readInt();
            // Writer and reader must share the same enum order; an ordinal beyond values() throws
            // ArrayIndexOutOfBoundsException.
            conversationTypes.add(Conversation.ConversationType.values()[ordinal]);
        }
        targetIds = in.createStringArrayList();
        channelIds = in.createStringArrayList();
    }

    public static final Creator<ConversationFilter> CREATOR = new Creator<ConversationFilter>() {
        @Override
        public ConversationFilter createFromParcel(Parcel in) {
            return new ConversationFilter(in);
        }

        @Override
        public ConversationFilter[] newArray(int size) {
            return new ConversationFilter[size];
        }
    };

    @Override
    public String toString() {
        return "ConversationFilter{"
                + "conversationTypes="
                + conversationTypes
                + ", targetIds="
                + targetIds
                + ", channelIds="
                + channelIds
                + '}';
    }
}
