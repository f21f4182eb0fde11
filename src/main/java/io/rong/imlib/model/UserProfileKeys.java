package io.rong.imlib.model;

/**
 * Keys of the standard user profile fields, as used in the profile map.
 */
public enum UserProfileKeys {
    NAME("name"),
    PORTRAIT_URI("portraitUri"),
    EMAIL("email"),
    BIRTHDAY("birthday"),
    GENDER("gender"),
    LOCATION("location"),
    ROLE("role"),
    LEVEL("level");

    private final String value;

    UserProfileKeys(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
