/*
 * Defines the abstract entry point for real-time location sharing within a conversation, where
 * every session is identified by a conversation type plus a target id. Callers obtain the one
 * concrete client through the static accessor, then start or join a session, push their own
 * position, and query its state and members. Events come back through the nested listener, which
 * is registered per conversation.
 */
package io.rong.imlib.location.base;

import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.RealTimeLocationType;
import io.rong.imlib.model.Conversation;

import java.util.List;

public abstract class RongLocationClient {

    /**
     * Callbacks for a single conversation's session; the two location callbacks differ only in
     * whether the coordinate system is passed along.
     */
    public interface RealTimeLocationListener {
        /**
         * 当前位置共享状态发生变化时回调
         *
         * @param status 实时地位共享状态
         */
        void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus status);

        /**
         * 收到地位共享成员的地位信息
         *
         * @param latitude 地位纬度
         * @param longitude 地位经度
         * @param userId 成员userId
         */
        void onReceiveLocation(double latitude, double longitude, String userId);

        /**
         * 收到地位共享成员的地位信息
         *
         * @param latitude 地位纬度
         * @param longitude 地位经度
         * @param rongLocationType 地位坐标系
         * @param userId 成员userId
         */
        void onReceiveLocationWithType(
                double latitude, double longitude, RealTimeLocationType rongLocationType, String userId);

        /**
         * 成员加入实时地位共享回调
         *
         * @param userId 成员userId
         */
        void onParticipantsJoin(String userId);

        /**
         * 成员退出实时地位共享回调
         *
         * @param userId 成员userId
         */
        void onParticipantsQuit(String userId);

        /**
         * 设置实时地位共享监听出错
         */
        void onError(RealTimeLocationConstant.RealTimeLocationErrorCode errorCode);
    }


    /**
     * Delegates to RongLocationClientImpl.getInstanceForInterior, so callers depend only on this
     * abstract type and never name the implementation.
     */
    public static RongLocationClient getInstance() {
        return RongLocationClientImpl.getInstanceForInterior();
    }

    /**
     * Start and join both report their outcome as an error code value instead of a boolean, so
     * callers should inspect the returned code.
     */
    public abstract RealTimeLocationConstant.RealTimeLocationErrorCode startRealTimeLocation(
            final Conversation.ConversationType conversationType, final String targetId);

    public abstract RealTimeLocationConstant.RealTimeLocationErrorCode joinRealTimeLocation(
            final Conversation.ConversationType conversationType, final String targetId);

    public abstract RealTimeLocationConstant.RealTimeLocationErrorCode getRealTimeLocation(
            Conversation.ConversationType conversationType, String targetId);

    /**
     * Returns the session's status enum, the same type that the listener's onStatusChange
     * delivers.
     */
    public abstract RealTimeLocationConstant.RealTimeLocationStatus getRealTimeLocationCurrentState(
            Conversation.ConversationType conversationType, String targetId);

    public abstract void quitRealTimeLocation(
            final Conversation.ConversationType conversationType, final String targetId);

    public abstract List<String> getRealTimeLocationParticipants(
            Conversation.ConversationType conversationType, String targetId);

    /**
     * The registration is keyed by conversation type and target id.
     */
    public abstract void addRealTimeLocationListener(
            final Conversation.ConversationType conversationType,
            final String targetId,
            final RealTimeLocationListener listener);

    /**
     * Takes no listener argument, so the conversation type and target id pair alone selects which
     * registration to remove.
     */
    public abstract void removeRealTimeLocationObserver(
            final Conversation.ConversationType conversationType, final String targetId);

    /**
     * Supplies the latitude and longitude together with the coordinate system they are expressed
     * in.
     */
    public abstract void updateRealTimeLocationStatus(
            Conversation.ConversationType conversationType,
            String targetId,
            double latitude,
            double longitude,
            RealTimeLocationType realTimeLocationType);
}
