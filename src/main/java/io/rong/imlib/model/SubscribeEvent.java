package io.rong.imlib.model;

/**
 * Holds the kinds of events one user may subscribe to about others, and the platforms a change
 * may come from.
 */
public class SubscribeEvent {

    private SubscribeEvent() {
    }

    /** What a subscription watches. */
    public enum SubscribeType {
        ONLINE_STATUS(1),
        USER_PROFILE(2),
        FRIEND_ONLINE_STATUS(3),
        FRIEND_USER_PROFILE(4);

        private final int type;

        SubscribeType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        /** An unknown value gives ONLINE_STATUS. */
        public static SubscribeType valueOf(int type) {
            for (SubscribeType subscribeType : values()) {
                if (subscribeType.type == type) {
                    return subscribeType;
                }
            }
            return ONLINE_STATUS;
        }
    }

    /** The platform on which a watched user's state changed. */
    public enum Platform {
        Platform_Other(0),
        Platform_iOS(1),
        Platform_Android(2),
        Platform_Web(3),
        Platform_PC(4),
        Platform_MiniProgram(5),
        Platform_HarmonyOS(6);

        private final int value;

        Platform(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** An unknown value gives Platform_Other. */
        public static Platform valueOf(int value) {
            for (Platform platform : values()) {
                if (platform.value == value) {
                    return platform;
                }
            }
            return Platform_Other;
        }
    }
}
