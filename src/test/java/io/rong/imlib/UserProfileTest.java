/*
 * Tests profile updates, reads and searches as user ann, connected in setUp through a served
 * RongService, against a profile that ben writes through a Party on the same app key. Visibility
 * decides what others see: after ben sets Invisible, getUserProfiles no longer returns him and
 * searchUserProfileByUniqueId reports RC_USER_PROFILE_NOT_EXIST. The remaining tests cover ann's
 * own visibility setting, the argument checks and a round trip of a profile through a Parcel.
 */
package io.rong.imlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import io.rong.imlib.IRongCoreEnum.CoreErrorCode;
import io.rong.imlib.model.UserProfile;
import io.rong.imlib.model.UserProfileVisibility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** User profiles and their visibility, read back across users of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    static final String APP_KEY = "profile-app";
    private final RongCoreClient client = RongCoreClient.getInstance();

    @Before
    public void setUp() {
        TestHost.serveRongService(RuntimeEnvironment.getApplication(), APP_KEY);
        RongCoreClient.init(RuntimeEnvironment.getApplication(), APP_KEY);
        ConnectTest.connect(NativeObject.issueToken(APP_KEY, "ann"));
    }

    /**
     * Builds a profile holding only a name and a unique id; SubscribeTest uses it as well.
     */
    static UserProfile profile(String name, String uniqueId) {
        UserProfile profile = new UserProfile();
        profile.setName(name);
        profile.setUniqueId(uniqueId);
        return profile;
    }

    @Test
    public void updatesAndReadsProfilesOfOtherUsers() {
        UserProfile mine = profile("Ann", "ann-1");
        HashMap<String, String> ext = new HashMap<>();
        ext.put("team", "blue");
        // The ext map must come back from getMyUserProfile along with the name.
        mine.setUserExtProfile(ext);
        Answer<Void> updated = new Answer<>();
        client.updateMyUserProfile(mine, updated.examine());
        updated.get();
        Answer<UserProfile> me = new Answer<>();
        client.getMyUserProfile(me.result());
        assertEquals("Ann", me.get().getName());
        assertEquals("blue", me.get().getUserExtProfile().get("team"));

        Party ben = new Party(APP_KEY, "ben");
        // ben writes his own profile; ann then reads it both by user id and by unique id.
        ben.call((s, id) -> s.updateMyUserProfile(id, profile("Ben", "ben-1")));
        Answer<List<UserProfile>> others = new Answer<>();
        // The unknown id is skipped rather than failing the call, so only ben comes back.
        client.getUserProfiles(Arrays.asList("ben", "nobody"), others.result());
        assertEquals(1, others.get().size());
        assertEquals("Ben", others.get().get(0).getName());
        Answer<UserProfile> found = new Answer<>();
        client.searchUserProfileByUniqueId("ben-1", found.result());
        assertEquals("ben", found.get().getUserId());

        // ben hides his profile, so both of the reads that follow lose it.
        ben.call((s, id) -> s.setVisibility(id, UserProfileVisibility.Invisible.getValue()));
        Answer<List<UserProfile>> hidden = new Answer<>();
        client.getUserProfiles(Collections.singletonList("ben"), hidden.result());
        assertTrue(hidden.get().isEmpty());
        Answer<UserProfile> notFound = new Answer<>();
        client.searchUserProfileByUniqueId("ben-1", notFound.result());
        assertEquals(CoreErrorCode.RC_USER_PROFILE_NOT_EXIST, notFound.error());
    }

    @Test
    public void setsItsOwnVisibility() {
        Answer<UserProfileVisibility> initial = new Answer<>();
        client.getMyUserProfileVisibility(initial.result());
        // A user who never set a visibility reads NotSet.
        assertEquals(UserProfileVisibility.NotSet, initial.get());
        Answer<Boolean> set = new Answer<>();
        // The update reports true, and the new value is then read back.
        client.updateMyUserProfileVisibility(UserProfileVisibility.Everyone, set.result());
        assertTrue(set.get());
        Answer<UserProfileVisibility> now = new Answer<>();
        client.getMyUserProfileVisibility(now.result());
        assertEquals(UserProfileVisibility.Everyone, now.get());
    }

    @Test
    public void checksItsParameters() {
        Answer<Void> noProfile = new Answer<>();
        // Each call below gets a null or empty argument and must fail with its own error code.
        client.updateMyUserProfile(null, noProfile.examine());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_USER_PROFILE, noProfile.error());
        Answer<List<UserProfile>> noIds = new Answer<>();
        client.getUserProfiles(new ArrayList<>(), noIds.result());
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_USERIDLIST, noIds.error());
        Answer<UserProfile> noUniqueId = new Answer<>();
        client.searchUserProfileByUniqueId("", noUniqueId.result());
        assertEquals(CoreErrorCode.RC_INVALID_PARAMETER_UNIQUE_ID, noUniqueId.error());
        Answer<Boolean> noVisibility = new Answer<>();
        client.updateMyUserProfileVisibility(null, noVisibility.result());
        assertEquals(CoreErrorCode.INVALID_PARAMETER_USER_PROFILE_VISIBILITY, noVisibility.error());
    }

    @Test
    public void parcelsBothMaps() {
        UserProfile profile = profile("Cid", "cid-1");
        HashMap<String, String> ext = new HashMap<>();
        ext.put("k", "v");
        profile.setUserExtProfile(ext);
        Parcel parcel = Parcel.obtain();
        profile.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start what writeToParcel wrote.
        parcel.setDataPosition(0);
        UserProfile copy = UserProfile.CREATOR.createFromParcel(parcel);
        // getUserProfile and getUserExtProfile must both equal the originals after the round trip.
        assertEquals(profile.getUserProfile(), copy.getUserProfile());
        assertEquals(ext, copy.getUserExtProfile());
    }
}
