/*
 * Holds a user's profile fields alongside a string map that mirrors most of them. Each mirrored
 * setter stores its value under a UserProfileKeys key, converting ints to decimal strings, so the
 * map and the fields stay in step. A second, separate map holds extended entries that no setter
 * fills. Parceling writes the ten scalar fields, then the profile map, then the ext map, and the
 * Parcel constructor reads them back in the same order through the same setters.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import io.rong.common.ParcelUtils;

import java.util.HashMap;
import java.util.Map;

public class UserProfile implements Parcelable {

    private String userId;
    private String name;
    private String portraitUri;
    private String uniqueId;
    private String email;
    private String birthday;
    private int gender;
    private String location;
    private int role;
    private int level;
    /**
     * Created lazily by putProfile. It mirrors name, portrait, email, birthday, gender, location,
     * role and level, but not userId or uniqueId.
     */
    private HashMap<String, String> userProfile;
    private HashMap<String, String> userExtProfile;

    public UserProfile() {
    }

    public UserProfile(Parcel in) {

        // userId is assigned directly; its setter does not touch the map, so the result is the
        // same either way.
        userId = ParcelUtils.readFromParcel(in);
        setName(ParcelUtils.readFromParcel(in));
        setPortraitUri(ParcelUtils.readFromParcel(in));
        setUniqueId(ParcelUtils.readFromParcel(in));
        setEmail(ParcelUtils.readFromParcel(in));
        setBirthday(ParcelUtils.readFromParcel(in));
        // Gender, role and level are read as ints, matching the int getters used in writeToParcel.
        setGender(ParcelUtils.readIntFromParcel(in));
        setLocation(ParcelUtils.readFromParcel(in));
        setRole(ParcelUtils.readIntFromParcel(in));
        setLevel(ParcelUtils.readIntFromParcel(in));

        // The profile map, then the ext map, as writeToParcel writes them.
        Map profile = ParcelUtils.readMapFromParcel(in);
        // The setter calls above have already filled the map, and this line replaces it with the
        // parceled map, which may be null.
        this.userProfile = profile != null ? (HashMap) profile : null;

        Map extProfile = ParcelUtils.readMapFromParcel(in);
        this.setUserExtProfile(extProfile != null ? (HashMap) extProfile : null);


    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, userId);
        ParcelUtils.writeToParcel(dest, getName());
        ParcelUtils.writeToParcel(dest, getPortraitUri());
        ParcelUtils.writeToParcel(dest, getUniqueId());
        ParcelUtils.writeToParcel(dest, getEmail());
        ParcelUtils.writeToParcel(dest, getBirthday());
        ParcelUtils.writeToParcel(dest, getGender());
        ParcelUtils.writeToParcel(dest, getLocation());
        ParcelUtils.writeToParcel(dest, getRole());
        ParcelUtils.writeToParcel(dest, getLevel());
        ParcelUtils.writeToParcel(dest, userProfile);
        ParcelUtils.writeToParcel(dest, getUserExtProfile());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // putProfile skips null values. For example, setName("A") followed by setName(null) leaves
        // name null, but the map still holds "A".
        putProfile(UserProfileKeys.NAME.getValue(), name);
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
        putProfile(UserProfileKeys.PORTRAIT_URI.getValue(), portraitUri);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        // Unlike most setters, this one does not write to the profile map.
        this.uniqueId = uniqueId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        putProfile(UserProfileKeys.EMAIL.getValue(), email);
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        putProfile(UserProfileKeys.BIRTHDAY.getValue(), birthday);
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
        // Ints are stored as decimal strings, so gender 2 becomes "2". Int setters therefore
        // always create the map.
        putProfile(UserProfileKeys.GENDER.getValue(), String.valueOf(gender));
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
        putProfile(UserProfileKeys.LOCATION.getValue(), location);
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
        putProfile(UserProfileKeys.ROLE.getValue(), String.valueOf(role));
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        putProfile(UserProfileKeys.LEVEL.getValue(), String.valueOf(level));

    }

    /**
     * Entries with an empty or null key, or a null value, are skipped. An empty string value is
     * stored.
     */
    private void putProfile(String key, String value) {
        if (!TextUtils.isEmpty(key) && value != null) {
            if (userProfile == null) {
                userProfile = new HashMap<>();
            }
            userProfile.put(key, value);
        }
    }

    /**
     * Returns the live map, not a copy, so external edits change this profile.
     */
    public HashMap<String, String> getUserProfile() {
        return userProfile;
    }

    public HashMap<String, String> getUserExtProfile() {
        return userExtProfile;
    }

    /**
     * Replaces the ext map as a whole; nothing else in the class writes to it.
     */
    public void setUserExtProfile(HashMap<String, String> userExtProfile) {
        this.userExtProfile = userExtProfile;
    }

    @Override
    public String toString() {
        return "UserProfile{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                ", portraitUri='" + portraitUri + '\'' +
                ", uniqueId='" + uniqueId + '\'' +
                ", email='" + email + '\'' +
                ", birthday='" + birthday + '\'' +
                ", gender=" + gender +
                ", location='" + location + '\'' +
                ", role=" + role +
                ", level=" + level +
                ", userProfile=" + userProfile +
                ", userExtProfile=" + userExtProfile +
                '}';
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel source) {
            return new UserProfile(source);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };
}
