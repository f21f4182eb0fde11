package io.rong.imlib.location;

/**
 * States and error codes of real-time location sharing.
 */
public class RealTimeLocationConstant {

    private RealTimeLocationConstant() {
    }

    /** State of location sharing in one conversation. */
    public enum RealTimeLocationStatus {
        RC_REAL_TIME_LOCATION_STATUS_IDLE,
        RC_REAL_TIME_LOCATION_STATUS_INCOMING,
        RC_REAL_TIME_LOCATION_STATUS_OUTGOING,
        RC_REAL_TIME_LOCATION_STATUS_CONNECTED
    }

    /** Result of a location sharing call. */
    public enum RealTimeLocationErrorCode {
        RC_REAL_TIME_LOCATION_SUCCESS,
        RC_REAL_TIME_LOCATION_GPS_DISABLED,
        RC_REAL_TIME_LOCATION_CONVERSATION_NOT_SUPPORT,
        RC_REAL_TIME_LOCATION_IS_ON_GOING,
        RC_REAL_TIME_LOCATION_EXCEED_MAX_PARTICIPANT,
        RC_REAL_TIME_LOCATION_NOT_IN_PARTICIPANT
    }
}
