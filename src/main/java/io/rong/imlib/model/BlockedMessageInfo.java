/*
 * Holds the details of one blocked message (its conversation, block UID, block type, reason text
 * and the source of the block) and carries them across a Parcel. Callers create instances through
 * the three static obtain overloads or through CREATOR. The private constructors chain into the
 * eight-argument one, filling missing values with an empty channel ID, a source type of 0 and an
 * empty source content. writeToParcel and the Parcel constructor must keep the same eight-field
 * order, and only the source type and source content can change after creation.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * 拦截模块数据实体类
 */
public class BlockedMessageInfo implements Parcelable {
    /**
     * Set once by a constructor and never reassigned. writeToParcel and toString both dereference
     * it, so it must be non-null by the time either runs.
     */
    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * Holds the empty string, not null, when the object comes from the five-argument obtain.
     */
    private String channelId;
    private String blockMsgUId;
    /**
     * Held as an enum but written to the Parcel as its int value field. Like conversationType, it
     * must be non-null for writeToParcel and toString.
     */
    private MessageBlockType type;
    private String extra;
    // 0 : 审核返回；1 : AI 拦截;
    private int sourceType;
    // 文本消息/STENCIL:模版ID
    // 图片消息/STICKER:表情名
    // 语音消息/MEDIA_LIVE:录音音频通知
    private String sourceContent;

    /**
     * Delegates with an empty channel ID, so the five-argument obtain ends with channelId "",
     * sourceType 0 and sourceContent "".
     */
    private BlockedMessageInfo(Conversation.ConversationType conversationType,
                               String targetId,
                               String blockMsgUId,
                               MessageBlockType type,
                               String extra) {
        this(conversationType, targetId, blockMsgUId, type, "", extra);
    }

    /**
     * Supplies sourceType 0 and an empty sourceContent for callers that have no block-source data.
     */
    private BlockedMessageInfo(Conversation.ConversationType conversationType, String targetId, String blockMsgUId, MessageBlockType type, String channelId, String extra) {
        this(conversationType, targetId, blockMsgUId, type, channelId, extra, 0, "");
    }

    /**
     * Reads the eight values in the exact order writeToParcel writes them: conversation type int,
     * target ID, channel ID, block UID, block type int, extra, source type, source content. Moving
     * a field on only one side shifts every later value into the wrong field.
     */
    protected BlockedMessageInfo(Parcel in) {
        // The conversation type travels as its int value and is turned back into the enum here.
        conversationType = Conversation.ConversationType.setValue(ParcelUtils.readIntFromParcel(in));
        targetId = ParcelUtils.readFromParcel(in);
        channelId = ParcelUtils.readFromParcel(in);
        blockMsgUId = ParcelUtils.readFromParcel(in);
        // The block type also travels as an int; the boxed result is unwrapped with intValue
        // before the enum lookup.
        type = MessageBlockType.valueOf(ParcelUtils.readIntFromParcel(in).intValue());
        extra = ParcelUtils.readFromParcel(in);
        sourceType = ParcelUtils.readIntFromParcel(in);
        sourceContent = ParcelUtils.readFromParcel(in);
    }

    /**
     * The only constructor that assigns fields directly; the other private constructors all end up
     * here.
     */
    private BlockedMessageInfo(Conversation.ConversationType conversationType, String targetId, String blockMsgUId, MessageBlockType type, String channelId, String extra, int sourceType, String sourceContent) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.blockMsgUId = blockMsgUId;
        this.type = type;
        this.extra = extra;
        this.channelId = channelId;
        this.sourceType = sourceType;
        this.sourceContent = sourceContent;
    }

    /**
     * 获取拦截消息模型对象
     *
     * @param conversationType
     * @param targetId
     * @param blockMsgUId
     * @param type
     * @param extra
     * @return
     */
    public static BlockedMessageInfo obtain(Conversation.ConversationType conversationType,
                                            String targetId,
                                            String blockMsgUId,
                                            MessageBlockType type,
                                            String extra) {
        return new BlockedMessageInfo(conversationType, targetId, blockMsgUId, type, extra);
    }


    /**
     * 获取拦截消息模型对象
     *
     * @param conversationType
     * @param targetId
     * @param blockMsgUId
     * @param type
     * @param channelId
     * @param extra
     * @return
     */
    public static BlockedMessageInfo obtain(Conversation.ConversationType conversationType, String targetId, String blockMsgUId, MessageBlockType type, String channelId, String extra) {
        return new BlockedMessageInfo(conversationType, targetId, blockMsgUId, type, channelId, extra);
    }

    /**
     * 获取拦截消息模型对象
     *
     * @param conversationType 会话类型
     * @param targetId         会话 ID
     * @param blockMsgUId      拦截消息 UID
     * @param type             拦截类型
     * @param channelId        会话 channel ID
     * @param extra            拦截原因
     * @param sourceType       拦截类型来源,0: 审核返回；1: AI 拦截;
     * @param sourceContent    消息具体的拦截原因的内容,文本消息/STENCIL:模版ID;图片消息/STICKER:表情名;语音消息/MEDIA_LIVE:录音音频通知
     * @return
     */
    public static BlockedMessageInfo obtain(Conversation.ConversationType conversationType, String targetId, String blockMsgUId, MessageBlockType type, String channelId, String extra, int sourceType, String sourceContent) {
        return new BlockedMessageInfo(conversationType, targetId, blockMsgUId, type, channelId, extra, sourceType, sourceContent);
    }

    /**
     * 获取会话类型，参考 {@link Conversation.ConversationType}
     *
     * @return
     */
    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /**
     * 获取会话 ID
     *
     * @return
     */
    public String getTargetId() {
        return targetId;
    }

    /**
     * 获取拦截消息 UID
     *
     * @return
     */
    public String getBlockMsgUId() {
        return blockMsgUId;
    }

    /**
     * 获取拦截类型,参考 {@link MessageBlockType}
     *
     * @return
     */
    public MessageBlockType getType() {
        return type;
    }

    /**
     * 获取会话 channel ID
     *
     * @return
     */
    public String getChannelId() {
        return channelId;
    }

    /**
     * 获取拦截原因
     *
     * @return
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 获取拦截类型来源
     *
     * @return 拦截类型,0: 审核返回；1: AI 拦截;
     */
    public int getSourceType() {
        return sourceType;
    }

    /**
     * 设置拦截类型来源
     *
     * @param sourceType 拦截类型,0: 审核返回；1: AI 拦截;
     */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * 获取拦截具体的拦截原因，文本消息/STENCIL:模版ID;图片消息/STICKER:表情名;语音消息/MEDIA_LIVE:录音音频通知
     *
     * @return
     */
    public String getSourceContent() {
        return sourceContent;
    }

    /**
     * 设置拦截具体的拦截原因
     *
     * @param sourceContent 文本消息/STENCIL:模版ID;图片消息/STICKER:表情名;语音消息/MEDIA_LIVE:录音音频通知
     */
    public void setSourceContent(String sourceContent) {
        this.sourceContent = sourceContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // getValue() here and the value field read below need non-null conversationType and type,
        // so an instance obtained with either one null fails when parcelled.
        ParcelUtils.writeToParcel(dest, getConversationType().getValue());
        ParcelUtils.writeToParcel(dest, getTargetId());
        ParcelUtils.writeToParcel(dest, getChannelId());
        ParcelUtils.writeToParcel(dest, getBlockMsgUId());
        ParcelUtils.writeToParcel(dest, getType().value);
        ParcelUtils.writeToParcel(dest, getExtra());
        // Written after extra and before sourceContent, matching the positions the Parcel
        // constructor reads them from.
        ParcelUtils.writeToParcel(dest, getSourceType());
        ParcelUtils.writeToParcel(dest, getSourceContent());
    }

    public static final Creator<BlockedMessageInfo> CREATOR = new Creator<BlockedMessageInfo>() {
        @Override
        public BlockedMessageInfo createFromParcel(Parcel in) {
            return new BlockedMessageInfo(in);
        }

        @Override
        public BlockedMessageInfo[] newArray(int size) {
            return new BlockedMessageInfo[size];
        }
    };

    @Override
    public String toString() {
        // Prints blockMsgUId under the key interceptMsgUid and leaves channelId out. The name()
        // calls need non-null conversationType and type.
        return "InterceptModel{" +
                "conversationType=" + conversationType.name() +
                ", targetId='" + targetId + '\'' +
                ", interceptMsgUid='" + blockMsgUId + '\'' +
                ", type=" + type.name() +
                ", extra='" + extra + '\'' +
                ", sourceType='" + sourceType + '\'' +
                ", sourceContent='" + sourceContent + '\'' +
                '}';
    }
}
