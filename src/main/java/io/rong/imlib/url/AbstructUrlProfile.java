package io.rong.imlib.url;

import android.util.Base64;

import androidx.annotation.NonNull;

import io.rong.imlib.navigation.ServerAddressData;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the navigation, log and stats addresses. Every getter must return a non-null
 * value.
 */
public abstract class AbstructUrlProfile {
    @NonNull
    public abstract List<ServerAddressData> getHumanNaviUrlList();

    @NonNull
    public abstract ServerAddressData getHumanLogUrl();

    @NonNull
    public abstract ServerAddressData getHumanStatsUrl();

    /** Cloud config addresses; none unless the profile has its own. */
    @NonNull
    public List<String> getHumanCloudConfigUrlList() {
        return new ArrayList<>();
    }

    /**
     * decode the Base64 string strBase64 into a plain string
     *
     * @param strBase64 Base64 encoded url
     * @return decoded url, or an empty string if strBase64 is null
     */
    @NonNull
    public String getUrlFromBase64(@NonNull final String strBase64) {
        // Callers may still pass null despite @NonNull, so this returns an empty string instead of
        // failing.
        if (strBase64 == null) {
            return "";
        }
        // The decoded bytes become a String in the platform default charset.
        return new String(Base64.decode(strBase64, Base64.DEFAULT));
    }
}
