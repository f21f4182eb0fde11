package io.rong.imlib.model;

/**
 * Who may see the current user's profile.
 */
public enum UserProfileVisibility {
    NotSet(0),
    Invisible(1),
    Everyone(2);

    private final int value;

    UserProfileVisibility(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** An unknown value gives NotSet. */
    public static UserProfileVisibility valueOf(int value) {
        for (UserProfileVisibility visibility : values()) {
            if (visibility.value == value) {
                return visibility;
            }
        }
        return NotSet;
    }
}
