package io.rong.push;

/** The push channels: the IM connection's own (RONG) and the vendors'. */
public enum PushType {
    RONG("RONG", ""),
    HUAWEI("HW", "huawei|honor"),
    XIAOMI("MI", "xiaomi|redmi|blackshark"),
    MEIZU("MEIZU", "meizu"),
    VIVO("VIVO", "vivo"),
    OPPO("OPPO", "oppo|realme|oneplus"),
    GOOGLE_FCM("FCM", ""),
    GOOGLE_GCM("GCM", "");

    private final String name;
    private final String os;

    PushType(String name, String os) {
        this.name = name;
        this.os = os;
    }

    /** The wire name: the server's pushType and the key of the token cache. */
    public String getName() {
        return name;
    }

    /** "|"-separated lower-case parts of the manufacturers whose devices carry this channel. */
    public String getOs() {
        return os;
    }

    /** The type of a wire name; RONG for an unknown or empty one. */
    public static PushType getType(String name) {
        for (PushType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return RONG;
    }
}
