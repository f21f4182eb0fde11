package io.rong.imlib.statistics.delivery;

/** One push arrival or delivery report, as PushDeliveryUpload sends it. */
public class PushDeliveryBean {
    private String appKey;
    private String tokenServer;
    private String fromId;
    private String groupId;
    private String receiverId;
    private int conversationType;
    private String busChannel;
    private String pid;
    private String msgId;
    private String pushType;
    private String sourceType;
    private String sdkVersion;
    private String osName;
    private String deviceId;
    private int voip;
    private long deliveryTime;
    private String objectName;

    public String getAppKey() {
        return appKey;
    }

    public String getTokenServer() {
        return tokenServer;
    }

    public String getFromId() {
        return fromId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public int getConversationType() {
        return conversationType;
    }

    public String getBusChannel() {
        return busChannel;
    }

    public String getPid() {
        return pid;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPushType() {
        return pushType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getOsName() {
        return osName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getVoip() {
        return voip;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public String getObjectName() {
        return objectName;
    }
}
