/*
 * Holds a chat room id and an int receive level, and carries them across an Android Parcel. Both
 * writeToParcel and the Parcel constructor handle the id first and the level second. The level
 * stays a raw int, and nothing here checks its range or maps it to named values.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * Which messages of a chat room this client receives: the level is the pull type passed to the
 * engine.
 */
public class ChatRoomReceiveMessageConfig implements Parcelable {
    private String chatRoomId;
    /**
     * Raw level handed on as the engine's pull type; a new instance starts at 0 until
     * setLevelValue is called.
     */
    private int levelValue;

    public ChatRoomReceiveMessageConfig() {
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public int getLevelValue() {
        return levelValue;
    }

    public void setLevelValue(int levelValue) {
        this.levelValue = levelValue;
    }

    protected ChatRoomReceiveMessageConfig(Parcel in) {
        chatRoomId = ParcelUtils.readFromParcel(in);
        // Int reader for the level, matching the int that writeToParcel writes second.
        levelValue = ParcelUtils.readIntFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, chatRoomId);
        ParcelUtils.writeToParcel(dest, levelValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR lets Android rebuild a config from a Parcel through the protected constructor.
     */
    public static final Creator<ChatRoomReceiveMessageConfig> CREATOR = new Creator<ChatRoomReceiveMessageConfig>() {
        @Override
        public ChatRoomReceiveMessageConfig createFromParcel(Parcel source) {
            return new ChatRoomReceiveMessageConfig(source);
        }

        @Override
        public ChatRoomReceiveMessageConfig[] newArray(int size) {
            return new ChatRoomReceiveMessageConfig[size];
        }
    };
}
