/*
 * A plain data holder for one push delivery report, with no logic of its own. Every field has a
 * getter. busChannel, msgId, sourceType and voip have no setter, and no method in this class
 * assigns them. As a result they start as null, and voip as 0, and nothing here changes them.
 */
package io.rong.imlib.statistics.delivery;

/** One arrived push notification, kept (as JSON) until the push server accepts its report. */
public class PushDeliveryBean {
    private String appKey;
    private String tokenServer;
    private String fromId;
    private String groupId;
    private String receiverId;
    /**
     * Kept as a string rather than an enum, so any text is accepted and nothing here checks it.
     */
    private String conversationType;
    private String busChannel;
    private String pid;
    private String msgId;
    private String pushType;
    private String sourceType;
    private String sdkVersion;
    private String osName;
    private String deviceId;
    /**
     * Stored as an int, not a boolean, and left at 0 by every method of this class.
     */
    private int voip;
    /**
     * Stored exactly as passed to setDeliveryTime. Nothing here fills in the current time, so it
     * stays 0 until it is set.
     */
    private long deliveryTime;
    private String objectName;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getTokenServer() {
        return tokenServer;
    }

    public void setTokenServer(String tokenServer) {
        this.tokenServer = tokenServer;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getConversationType() {
        return conversationType;
    }

    public void setConversationType(String conversationType) {
        this.conversationType = conversationType;
    }

    public String getBusChannel() {
        return busChannel;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getPushType() {
        return pushType;
    }

    public void setPushType(String pushType) {
        this.pushType = pushType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getVoip() {
        return voip;
    }

    public long getDeliveryTime() {
        return deliveryTime;
    }

    public void setDeliveryTime(long deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }
}
